/*
 * Serializable user profile bean: private fields with get/set pairs, two nested question and
 * answer holders, and a toString that prints every instance field. Most string fields start as
 * empty strings, and id and sourcetype start as fixed non-empty values. Fields without
 * initializers print as null in toString until set.
 */
package com.bribenex.tools.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JyUser implements Serializable {
    /**
     * Fixed stream version id. Keeping it unchanged lets serialized JyUser objects stay readable
     * after fields are added; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8634967511613563809L;
    private String sessionId; //原始的sessionId
    private String dataKey;   //解密秘钥
    /**
     * Starts as a fixed non-empty value rather than null or empty, so a fresh object already
     * reports an id.
     */
    private String id = "joyoung";                  //用户id
    private String uname = "";                //用户名
    private String passwd = "";               //密码
    /**
     * The default -1 is held as a String, not an int, so callers compare it as text.
     */
    private String sourcetype = "-1";         //用户来源类型
    private String nickname;                  //昵称
    private String openid3rd;                 //第三方认证id
    /**
     * The primitive fields here and below start at 0 or false and are never null.
     */
    private int familySize;                   //家庭人口
    private int version;                      //版本标识
    private String mobile_id;                 //绑定手机串码
    private String mobilenum = "";             //用户手机号码
    private int gender;                       //用户性别
    private String birthdate;                 //出生日期
    private String email = "";                 //邮箱
    private String note = "";                  //个人签名
    private String uimgUrl = "";               //用户图标地址
    /**
     * lastActTime and crtdate are stored as long, while createtime further down holds a creation
     * time as a String; the two are set independently.
     */
    private long lastActTime;                 //最后活动时间
    private String ubid;                      //用户id前缀
    private String identifyingcode = "";       //手机验证码
    private long crtdate;                     //创建时间
    /**
     * Stored as int, although getValid and one setter use Integer.
     */
    private int valid;                        //数据是否有效
    private String sessionKey = "";            //登录唯一标识码
    private String createtime;                //创建时间
    private boolean deleted;                  //数据是否删除

    private String op_action;                 //操作类型
    private String isModifyNickname = "";     //是否需要修改昵称

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getValid() {
        return valid;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. A call with a literal int
     * binds to the int overload below instead.
     */
    public void setValid(Integer valid) {
        this.valid = valid;
    }

    /**
     * Same effect as the Integer overload, without the unboxing step.
     */
    public void setValid(int valid){
        this.valid= valid;
    }

    public long getLastActTime() {
        return lastActTime;
    }

    public void setLastActTime(long lastActTime) {
        this.lastActTime = lastActTime;
    }

    public String getUbid() {
        return ubid;
    }

    public void setUbid(String ubid) {
        this.ubid = ubid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getOp_action() {
        return op_action;
    }

    public void setOp_action(String op_action) {
        this.op_action = op_action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getSourcetype() {
        return sourcetype;
    }

    public void setSourcetype(String sourcetype) {
        this.sourcetype = sourcetype;
    }

    public String getMobilenum() {
        return mobilenum;
    }

    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }

    public long getCrtdate() {
        return crtdate;
    }

    public void setCrtdate(long crtdate) {
        this.crtdate = crtdate;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUimgUrl() {
        return uimgUrl;
    }

    public void setUimgUrl(String uimgUrl) {
        this.uimgUrl = uimgUrl;
    }

    public String getIdentifyingcode() {
        return identifyingcode;
    }

    public void setIdentifyingcode(String identifyingcode) {
        this.identifyingcode = identifyingcode;
    }

    /**
     * Ask and Answer are inner, non-static classes, so they can only be created from a JyUser
     * instance. These factories do that, and each result keeps an implicit reference to this user.
     */
    public Ask getInstanceAsk(){
        return new Ask();
    }

    public Answer getInstanceAnswer(){
        return new Answer();
    }

    /**
     * answer starts as an empty list, so replies can be added without a null check. createtime is
     * a boxed Long and stays null until assigned.
     */
    public class Ask{
        public String content;
        public List<Answer> answer = new ArrayList<>();
        public Long createtime;
    }

    /**
     * Neither Ask nor Answer implements Serializable. No JyUser field has either type, so
     * serializing a user never touches them.
     */
    public class Answer{
        public String content;
        public Long createtime;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getIsModifyNickname() {
        return isModifyNickname;
    }

    public void setIsModifyNickname(String isModifyNickname) {
        this.isModifyNickname = isModifyNickname;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid3rd() {
        return openid3rd;
    }

    public void setOpenid3rd(String openid3rd) {
        this.openid3rd = openid3rd;
    }

    public int getFamilySize() {
        return familySize;
    }

    public void setFamilySize(int familySize) {
        this.familySize = familySize;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMobile_id() {
        return mobile_id;
    }

    public void setMobile_id(String mobile_id) {
        this.mobile_id = mobile_id;
    }

    /**
     * Static accessor for the constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declarations: op_action comes first, and
        // sessionId, dataKey and deleted come last.
        return "JyUser{" +
                "op_action='" + op_action + '\'' +
                ", id='" + id + '\'' +
                ", uname='" + uname + '\'' +
                ", passwd='" + passwd + '\'' +
                ", sourcetype='" + sourcetype + '\'' +
                ", nickname='" + nickname + '\'' +
                ", openid3rd='" + openid3rd + '\'' +
                ", familySize=" + familySize +
                ", version=" + version +
                ", mobile_id='" + mobile_id + '\'' +
                ", mobilenum='" + mobilenum + '\'' +
                ", gender=" + gender +
                ", birthdate='" + birthdate + '\'' +
                ", email='" + email + '\'' +
                ", note='" + note + '\'' +
                ", uimgUrl='" + uimgUrl + '\'' +
                ", lastActTime=" + lastActTime +
                ", ubid='" + ubid + '\'' +
                ", identifyingcode='" + identifyingcode + '\'' +
                ", crtdate=" + crtdate +
                ", valid=" + valid +
                ", sessionKey='" + sessionKey + '\'' +
                ", isModifyNickname='" + isModifyNickname + '\'' +
                ", createtime='" + createtime + '\'' +
                ", sessionId='"+sessionId+"'"+
                ", dataKey='"+dataKey+"'"+
                ", deleted=" + deleted +
                '}';
    }
}
