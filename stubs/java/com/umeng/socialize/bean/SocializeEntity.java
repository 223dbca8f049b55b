// Stand-in for the Umeng social sharing SDK: the entity handed to a share listener (holds nothing here).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
