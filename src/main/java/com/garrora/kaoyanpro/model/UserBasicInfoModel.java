/*
 * Holds a user's basic and authentication profile as public string fields and builds it from JSON
 * with Gson. getEntityFromJson turns a JSON string into an instance and returns null when parsing
 * throws, so callers must check the result. getAuthState maps the string state field onto
 * UserAuthStateEnum by scanning the enum values, with STEP1 for unmatched or null codes. toString
 * prints most fields but leaves out istim and showname.
 */
package com.garrora.kaoyanpro.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UserBasicInfoModel extends BaseDataProvider {

    public String uid;
    public String uname;
    public String state;
    public String reject_reason;
    public String percent;
    public String ctime;
    public String phone;
    public String qq;
    public String alipay;
    public String intro;
    public String realname;
    public String education;
    public String mayear;
    public String maschid;
    public String maschname;
    public String maspeid;
    public String maspename;
    public String maexams;
    public String maexam1;
    public String maexam2;
    public String bsyear;
    public String bsschid;
    public String bsschname;
    public String bsspeid;
    public String bsspename;
    public String schid;
    public String schname;
    public String speids;
    public String spenames;
    public String pay_percent;
    public String v_intro;
    public String isavatar;
    public String isauthpic1;
    public String isauthpic2;
    /**
     * Starts as "0" rather than null; because the class has a no-argument constructor, Gson runs
     * this initializer, so JSON lacking the key keeps "0".
     */
    public String istim = "0";
    public String showname;

    /**
     * Platform codes are strings and do not follow declaration order: SINA is "3", QZONE "1",
     * RENREN "2".
     */
    public enum UserThirdPartLoginPlatfromEnum {
        SINA("3"), QZONE("1"), RENREN("2");

        UserThirdPartLoginPlatfromEnum(String value) {
            this.value = value;
        }

        String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * Codes "0" to "5"; STEP1 holds "0", which getAuthState also returns as its fallback, so an
     * unknown code reads the same as "0".
     */
    public enum UserAuthStateEnum {
        STEP1("0"), SUCCESS("1"), STEP2("2"), STEP3("3"), CHECK("4"), REJECT(
                "5");

        UserAuthStateEnum(String value) {
            this.value = value;
        }

        String value;

        public String getValue() {
            return value;
        }
    }

    @Override
    public String toString() {
        return "UserBasicInfoModel [uid=" + uid + ", uname=" + uname
                + ", state=" + state + ", reject_reason=" + reject_reason
                + ", percent=" + percent + ", ctime=" + ctime + ", phone="
                + phone + ", qq=" + qq + ", alipay=" + alipay + ", intro="
                + intro + ", realname=" + realname + ", education=" + education
                + ", mayear=" + mayear + ", maschid=" + maschid
                + ", maschname=" + maschname + ", maspeid=" + maspeid
                + ", maspename=" + maspename + ", maexams=" + maexams
                + ", maexam1=" + maexam1 + ", maexam2=" + maexam2 + ", bsyear="
                + bsyear + ", bsschid=" + bsschid + ", bsschname=" + bsschname
                + ", bsspeid=" + bsspeid + ", bsspename=" + bsspename
                + ", schid=" + schid + ", schname=" + schname + ", speids="
                + speids + ", spenames=" + spenames + ", pay_percent="
                + pay_percent + ", v_intro=" + v_intro + ", isavatar="
                + isavatar + ", isauthpic1=" + isauthpic1 + ", isauthpic2="
                + isauthpic2 + "]";
    }

    public UserBasicInfoModel() {
        super();
    }

    /**
     * 获取当前用户认证状态
     */
    public UserAuthStateEnum getAuthState() {
        // Default before the scan; state "4" gives CHECK, while state null or "7" stays STEP1
        // because equals never matches them.
        UserAuthStateEnum value = UserAuthStateEnum.STEP1;
        for (UserAuthStateEnum temp : UserAuthStateEnum.values()) {
            if (temp.getValue().equals(this.state)) {
                value = temp;
                break;
            }

        }
        return value;
    }


    /**
     * Builds a new instance through the no-argument constructor, so every field is null except
     * istim, which is "0".
     */
    public static UserBasicInfoModel getNimingUser(UserBasicInfoModel userInfo) {
        UserBasicInfoModel nm = new UserBasicInfoModel();
        return nm;
    }

    /**
     * 获得实体类对象
     */
    public static UserBasicInfoModel getEntityFromJson(String jsonStr) {
        // Stays null if fromJson throws, since the catch block swallows the exception; callers get
        // null instead of an error.
        UserBasicInfoModel model = null;
        // A new Gson with default settings is built on each call, so JSON keys must match field
        // names exactly, such as reject_reason or pay_percent.
        Gson gson = new GsonBuilder().create();
        try {
            model = gson.fromJson(jsonStr, UserBasicInfoModel.class);
        } catch (Exception e) {

        }

        return model;
    }


}
