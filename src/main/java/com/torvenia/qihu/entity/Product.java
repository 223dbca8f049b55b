/*
 * Models one investment product read from a server JSON object in one of two shapes. In the flat
 * shape, read by from, each key holds a plain value. In the wrapped shape, read by
 * fromWhileJsonField, each key holds an object with value, text and sort. Both readers fill
 * declared fields by reflection and turn the rebateRanks array into SBR rows through
 * convertExpectYield. The wrapped reader also builds basicInfoList and extraInfoList, each sorted
 * by its sort number, for display. The *Str getters then format these fields, or join the SBR rows
 * with newlines, into display text.
 */
package com.torvenia.qihu.entity;

import com.torvenia.qihu.constants.InvestAspect;
import com.torvenia.qihu.constants.InvestPeriodUnit;
import com.torvenia.qihu.widget.ProductExtraInfoLayout.JsonField;
import com.welrelio.android.sdk.JsonTransferable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements JsonTransferable {

    /**
     * Keys that fromWhileJsonField leaves out of its basic-info pass and collects into
     * extraInfoList instead. The order here does not set display order, because that list is later
     * sorted by each entry's sort.
     */
    private static String[] EXTRA_INFO_FIELDS = new String[] {
        "riskControlMeasures", "investmentArea", "feature", "sourceOfRepayment"
        ,"managerIntroduction", "fundManagerIntroduction", "fundCompanyIntroduction"
        ,"investmentIdeas"
    };

    /**
     * The declared field names double as JSON keys in both readers. In fromWhileJsonField,
     * renaming a field also stops its wrapped value from being stored.
     */
    private int productId;
    private String productName;
    private double appointRatio;        // 预约比例
    /**
     * Paired with investPeriodUnit by getInvestPeriodStr.
     */
    private int investPeriod;           // 投资期限
    private int investPeriodUnit;       // 投资期限单位
    private int productType;            // 产品类型
    private double payRatio;            // 履约保证金比例  
    /**
     * Exposed as getInvestAspect and setInvestAspect. In the wrapped shape its basic-info row
     * shows InvestAspect.getName of the number, not the raw number.
     */
    private int investmentDomain;       // 投资领域
    private String expectYield;         // 预期收益
    private String financiers;          // 融资人
    /**
     * fromWhileJsonField writes this field a second time, from the inner value, even when the key
     * carries no sort.
     */
    private String raiseProgress;       // 募集进度
    private String issuers;             // 发行方
    private String investmentArea;      // 投资领域
    private String raiseAccount;        // 平台托管
    private String rebateRatio;         // 返点比例
    private String frontendFee;         // 前端费用
    private String interestPayment;         // 派息方式
    private String backendFee;          // 后端费用
    private String productImage;        // 产品图片地址 url
    private int incomeType;             // 收益类型
    private int isTaget;                // 是否为标签产品

    /**
     * Stays null unless rebateRanks is present and non-empty, and the three joined-text getters
     * then return "0".
     */
    private List<SBR> sbrList;      //Subs:认购 R:rebate  金额与收益和返点的关系

    /**
     * Filled only by fromWhileJsonField. It stays empty for a product read by from.
     */
    private List<JsonField> basicInfoList = new ArrayList<JsonField>();
    private List<JsonField> extraInfoList = new ArrayList<JsonField>();

    /**
     * from adds to this initial list. setTags replaces the list itself.
     */
    private List<String> tags = new ArrayList<String>();

    private int status = 0;

    private String fundManager = null;

    public List<JsonField> getExtraInfoList() {
        return extraInfoList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInterestPayment() {
        return interestPayment;
    }

    public void setInterestPayment(String interestPayment) {
        this.interestPayment = interestPayment;
    }

    public void setExtraInfoList(List<JsonField> extraInfoList) {
        this.extraInfoList = extraInfoList;
    }


    public List<SBR> getSbrList() {
        return sbrList;
    }

    public void setSbrList(List<SBR> sbrList) {
        this.sbrList = sbrList;
    }

    /**
     * One row of rebateRanks, already formatted for display. It holds the subscription range with
     * its unit, the expected yield with "%" and the rebate with "%".
     */
    static public class SBR {
        private String subsAmount;
        private String expectYield;
        private String rebateRadio;

        public String getSubsAmount() {
            return subsAmount;
        }

        public void setSubsAmount(String subsAmount) {
            this.subsAmount = subsAmount;
        }

        public String getExpectYield() {
            return expectYield;
        }

        public void setExpectYield(String expectYield) {
            this.expectYield = expectYield;
        }

        public String getRebateRadio() {
            return rebateRadio;
        }

        public void setRebateRadio(String rebateRadio) {
            this.rebateRadio = rebateRadio;
        }
        
    }
    
    public String getExpectYield() {
        return expectYield;
    }

    public void setExpectYield(String expectYield) {
        this.expectYield = expectYield;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getAppointRatio() {
        return appointRatio;
    }

    public void setAppointRatio(double appointRatio) {
        this.appointRatio = appointRatio;
    }

    public int getInvestPeriod() {
        return investPeriod;
    }
    
    /**
     * The number is followed directly by the unit name with no separator, so 12 becomes "12" plus
     * the name InvestPeriodUnit returns.
     */
    public String getInvestPeriodStr() {
        return new StringBuilder()
            .append(getInvestPeriod())
            .append(InvestPeriodUnit.getName(getInvestPeriodUnit()))
            .toString();
    }

    public void setInvestPeriod(int investPeriod) {
        this.investPeriod = investPeriod;
    }

    public int getInvestPeriodUnit() {
        return investPeriodUnit;
    }
    
    public void setInvestPeriodUnit(int investPeriodUnit) {
        this.investPeriodUnit = investPeriodUnit;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public double getPayRatio() {
        return payRatio;
    }

    public void setInvestmentDomain(int investmentDomain) {
        this.investmentDomain = investmentDomain;
    }

    public String getFinanciers() {
        return financiers;
    }

    public void setFinanciers(String financiers) {
        this.financiers = financiers;
    }

    public String getRaiseProgress() {
        return raiseProgress;
    }

    public void setRaiseProgress(String raiseProgress) {
        this.raiseProgress = raiseProgress;
    }

    public String getIssuers() {
        return issuers;
    }

    public void setIssuers(String issuers) {
        this.issuers = issuers;
    }

    public String getInvestmentArea() {
        return investmentArea;
    }

    public void setInvestmentArea(String investmentArea) {
        this.investmentArea = investmentArea;
    }

    public String getRaiseAccount() {
        return raiseAccount;
    }

    public void setRaiseAccount(String raiseAccount) {
        this.raiseAccount = raiseAccount;
    }

    public void setPayRatio(double payRatio) {
        this.payRatio = payRatio;
    }

    /**
     * Reads the same investmentDomain field that setInvestmentDomain and setInvestAspect write.
     */
    public int getInvestAspect() {
        return investmentDomain;
    }
    
    public String getInvestAspectStr() {
        return InvestAspect.getName(investmentDomain);
    }

    public String getRebateRatio() {
        return rebateRatio;
    }

    public void setInvestAspect(int investAspect) {
        this.investmentDomain = investAspect;
    }
    
    public int getIncomeType() {
        return incomeType;
    }
    
    public void setIncomeType(int incomeType) {
        this.incomeType = incomeType;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getFrontendFee() {
        return frontendFee;
    }

    public void setFrontendFee(String frontendFee) {
        this.frontendFee = frontendFee;
    }

    public String getBackendFee() {
        return backendFee;
    }

    public void setBackendFee(String backendFee) {
        this.backendFee = backendFee;
    }

    public String getFundManager() {
        return fundManager;
    }

    public void setFundManager(String fundManager) {
        this.fundManager = fundManager;
    }
    
    /**
     * Copies every JSON key that matches a declared field name into that field by reflection, so a
     * renamed field silently stops being filled. A String field takes any value as its text. Any
     * other throw, including a value whose JSON type cannot go into the field, makes the whole
     * result null rather than a partial product.
     */
    static public Product from(JSONObject json) {
        Product product = new Product();
        // getDeclaredFields returns every declared field, static ones included, so any field name
        // that appears as a JSON key is assigned.
        Field[] fields = Product.class.getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String fieldName = field.getName();
                // tags is handled without a has check. If the key is missing, getJSONArray throws
                // and from returns null. So the flat shape needs a tags array, even an empty one.
                if ("tags".equals(fieldName)) {
                    JSONArray tagsArray = json.getJSONArray("tags");
                    for (int j = 0; j < tagsArray.length(); j++) {
                        product.tags.add(tagsArray.getString(j));
                    }
                }
                else if (json.has(fieldName) && !json.isNull(fieldName)) {
                    Object value = json.get(fieldName);
                    if(value != null) {
                        field.set(product, field.getType() == String.class ? String.valueOf(value) : value);
                    }
                }
            }
            // rebateRanks matches no field, so it is converted separately after the reflection
            // pass.
            if (json.has("rebateRanks")) {
            	product.setSbrList(Product.convertExpectYield(json.getJSONArray("rebateRanks")));
            }
            return product;
        } 
        catch (Exception e) {
            // Any parse or reflection error is only printed. The caller must handle the null
            // result.
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads the wrapped shape in three passes. The first stores each matching field's inner value.
     * The second builds sorted basic-info rows from keys that carry a sort. The third builds
     * sorted extra-info rows from EXTRA_INFO_FIELDS. Any missing inner key or any type mismatch
     * throws, and the result is then null.
     */
    static public Product fromWhileJsonField(JSONObject json) {
        Product product = new Product();
        Field[] fields = Product.class.getDeclaredFields();
        try {
            
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // A numeric field gets the inner value unconverted, so a number sent as a string,
                // such as "3" for productId, makes field.set throw and the product is lost.
                if (json.has(field.getName()) && !json.isNull(field.getName())) {
                    // tags are never read in this shape, so getTags returns an empty list.
                    if("tags".equals(field.getName())) {
                        
                    } else {
                        // Extra-info keys that are also field names, such as investmentArea, are
                        // stored here too, besides becoming extra-info rows later.
                        JSONObject valueJson = json.getJSONObject(field.getName());
                        if(valueJson != null) {
                            // Stores only the inner "value" into the matching field, as text for a String field.
                            Object value = valueJson.get("value");
                            field.set(product, field.getType() == String.class ? String.valueOf(value) : value);
                        }
                    }
                }
            }
            
            //基础信息
            Iterator<String> jsonValues = json.keys();
            // Rows are added in the JSON object's key order. Only the later sort fixes the display
            // order.
            while (jsonValues.hasNext()) {
                String key = jsonValues.next();
                // These two keys hold arrays, not objects, so they must bypass the getJSONObject
                // below.
                if("rebateRanks".equals(key) || "tags".equals(key)) {
                    
                } else if(Arrays.asList(EXTRA_INFO_FIELDS).contains(key)) {
                    
                } else {
                    // Every key that is not rebateRanks, tags or an extra-info key must map to an
                    // object, or getJSONObject throws and the method returns null.
                    JSONObject valueJson = json.getJSONObject(key);
                    // Runs before the sort check, so raiseProgress is filled even when it gets no
                    // basic-info row.
                    if("raiseProgress".equals(key)) {
                        product.raiseProgress = valueJson.getString("value");
                    }
                    // A key without sort still fills its field in the first pass but gets no
                    // display row.
                    if(valueJson.has("sort")) {
                        String value = valueJson.getString("value");
                        // An empty or null value gets no row. The value check comes before the
                        // label is read, so a key with an empty value does not need text.
                        if(!TextUtils.isEmpty(value)) {
                            JsonField field = new JsonField();
                        
                            // A sorted key with a non-empty value must also carry text, or
                            // getString throws and the whole product is null.
                            String text = valueJson.getString("text");
                            field.setText(text);
                            if("investmentDomain".equals(key)) {
                                // The value must parse as an int here. It is shown as the
                                // investment aspect's name.
                                field.setValue(InvestAspect.getName(valueJson.getInt("value")));
                            } else if("structured".equals(key)) {
                                // The flag 1 shows as "是" (yes), and any other number shows as "否"
                                // (no).
                                field.setValue(valueJson.getInt("value") == 1 ? "是" : "否");
                            } else {
                                field.setValue(value);
                            }
                            field.setSort(valueJson.getInt("sort"));
                            product.basicInfoList.add(field);
                        }
                    }
                }
            }
            Collections.sort(product.basicInfoList, new Comparator<JsonField>() {
                @Override
                public int compare(JsonField lhs, JsonField rhs) {
                    // Sorts ascending by sort, so sorts 3 and 1 give 2 and the row with sort 1
                    // comes first. Collections.sort is stable, so rows with equal sorts keep their
                    // key order.
                    return lhs.getSort() - rhs.getSort();
                }
            });
            
            //预期收益等
            if (json.has("rebateRanks")) {
                product.setSbrList(Product.convertExpectYield(json.getJSONArray("rebateRanks")));
            }
            
            //投资亮点等扩展信息
            List<JsonField> extraInfoList = new ArrayList<JsonField>();
            // Keys from EXTRA_INFO_FIELDS that are absent are skipped. A present one must be an
            // object with value, and with sort and text whenever value is non-empty.
            for (int i = 0; i < EXTRA_INFO_FIELDS.length; i++) {
                String field = EXTRA_INFO_FIELDS[i];
                if(json.has(field)) {
                    JSONObject valueJson = json.getJSONObject(field);
                    if(valueJson != null) {
                        String value = valueJson.getString("value");
                        if(!TextUtils.isEmpty(value)) {
                            JsonField info = new JsonField();
                            info.setSort(valueJson.getInt("sort"));
                            String text = valueJson.getString("text");
                            // The roles here are the reverse of basic-info rows. The label goes
                            // into field and the content goes into text, whereas a basic row holds
                            // the label in text and the content in value.
                            info.setField(text);
                            info.setText(value);
                            extraInfoList.add(info);
                        }
                    }
                    
                }
            }
            Collections.sort(extraInfoList, new Comparator<JsonField>() {
                @Override
                public int compare(JsonField lhs, JsonField rhs) {
                    return lhs.getSort() - rhs.getSort();
                }
            });
            // Replaces the initial empty list with the newly built one.
            product.setExtraInfoList(extraInfoList);
            
            return product;
        } 
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Each element must be an array of at least four entries: lower bound, upper bound, yield and
     * rebate. For example, ["10","50","8.5","1"] gives "10万≤X<50万", "8.5%" and "1%". An upper
     * bound that reads as "null", from a JSON null or the text null, gives an open range such as
     * "100万以上".
     */
    static private List<SBR> convertExpectYield(JSONArray rebateRanks)  throws JSONException {
    	List<SBR> sbrList;
    	// A null or empty array returns null rather than an empty list.
    	if(rebateRanks != null && rebateRanks.length() > 0){
        	sbrList = new ArrayList<Product.SBR>();
        	for(int i = 0; i < rebateRanks.length(); i++) {
        		// An element that is not an array, or one with fewer than four entries, throws.
        		// The calling reader then returns null.
        		JSONArray childJsons =  rebateRanks.getJSONArray(i);
        		String value1Obj = childJsons.getString(0);
        		String value2Obj = childJsons.getString(1);
        		String value3Obj = childJsons.getString(2);
        		String value4Obj = childJsons.getString(3); 
        		SBR sbr = new Product.SBR();
        		if("null".equals(value2Obj)) {
        			sbr.setSubsAmount(value1Obj + "万以上");
        		} else {
        			sbr.setSubsAmount(value1Obj + "万≤X<" + value2Obj + "万");
        		}
        		sbr.setExpectYield(value3Obj+ "%");
        		sbr.setRebateRadio(value4Obj+ "%");
        		sbrList.add(sbr);
        	}
        	return sbrList;
    	}
		return null;
    }
    /**
     * Joins the subscription ranges with newlines and no trailing newline, so two rows give
     * "a\nb". With no rows it gives "0".
     */
    public String getSubscribeAmountStr() {
        if(sbrList != null && !sbrList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sbrList.size(); i++) {
                if(i < sbrList.size() - 1 ) {
                    sb.append(sbrList.get(i).getSubsAmount() + "\n");
                } else {
                    sb.append(sbrList.get(i).getSubsAmount());
                }
            }
            return sb.toString();
        }
        return "0";
    }
    
    /**
     * Same joining as getSubscribeAmountStr, applied to the expected-yield texts.
     */
    public String getExpectYieldStr() {
        if(sbrList != null && !sbrList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sbrList.size(); i++) {
                if(i < sbrList.size() - 1 ) {
                    sb.append(sbrList.get(i).getExpectYield() + "\n");
                } else {
                    sb.append(sbrList.get(i).getExpectYield());
                }
            }
            return sb.toString();
        }
        return "0";
    }
    
    /**
     * Same joining, applied to the rebate texts.
     */
    public String getRebateRatioStr() {
        if(sbrList != null && !sbrList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sbrList.size(); i++) {
                if(i < sbrList.size() - 1 ) {
                    sb.append(sbrList.get(i).getRebateRadio() + "\n");
                } else {
                    sb.append(sbrList.get(i).getRebateRadio());
                }
            }
            return sb.toString();
        }
        return "0";
    }
    
    /**
     * Appends the double as Java prints it, so 5 becomes "5.0%".
     */
    public String getPayRatioStr() {
        return new StringBuilder()
            .append(payRatio)
            .append("%")
            .toString();
    }

    public int getIsTaget() {
        return isTaget;
    }

    public void setIsTaget(int isTaget) {
        this.isTaget = isTaget;
    }

    public List<JsonField> getBasicInfoList() {
        return basicInfoList;
    }

    @Override
    public Map<String, String> keyMatch() {
        return null;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }
    
}
