/*
 * Holds one record of plain values, with a getter and a setter per field and no other logic:
 * nothing is validated, converted or derived, so each getter returns exactly what its setter last
 * stored.
 */
package com.bribenex.tools.bean;

public class SelectNumberData {
    /**
     * One of three int fields, with fwificode and fcode; until its setter runs it reads as 0,
     * which cannot be told apart from a stored 0.
     */
    private int dev_little_ver;

    /**
     * All String fields stay null until set, so callers reading them must allow for null; the
     * setters accept null and empty values as they are.
     */
    private String ssidpwd;
    private String pcode;
    private String pdate;
    private String link;
    private String mid;
    private int fwificode;
    private String mname;
    private String type;
    private String ssid;
    private String mac;
    private String is2g;
    private String deleted;
    private String mdcode;
    private String isauto;
    private String envtype;
    /**
     * Names with underscores, such as sn_code and materiel_code, are kept as written; if a
     * reflection-based JSON library such as Gson fills this class, these names are the keys it
     * matches, so renaming one leaves that field unset without an error.
     */
    private String sn_code;

    private String id;
    private int fcode;
    private String frame;
    private String materiel_code;
    private String dcode;

    /**
     * Setters store the argument as is, with no checks; a later call simply overwrites the earlier
     * value.
     */
    public void setDev_little_ver(int dev_little_ver) {
        this.dev_little_ver = dev_little_ver;
    }

    public int getDev_little_ver() {
        return dev_little_ver;
    }

    public void setSsidpwd(String ssidpwd) {
        this.ssidpwd = ssidpwd;
    }
    public String getSsidpwd() {
        return ssidpwd;
    }
    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
    public String getPcode() {
        return pcode;
    }
    public void setPdate(String pdate) {
        this.pdate = pdate;
    }
    public String getPdate() {
        return pdate;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getLink() {
        return link;
    }
    public void setMid(String mid) {
        this.mid = mid;
    }
    public String getMid() {
        return mid;
    }
    public void setFwificode(int fwificode) {
        this.fwificode = fwificode;
    }
    public int getFwificode() {
        return fwificode;
    }
    public void setMname(String mname) {
        this.mname = mname;
    }
    public String getMname() {
        return mname;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
    public String getSsid() {
        return ssid;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public String getMac() {
        return mac;
    }
    public void setIs2g(String is2g) {
        this.is2g = is2g;
    }
    public String getIs2g() {
        return is2g;
    }
    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }
    public String getDeleted() {
        return deleted;
    }
    public void setMdcode(String mdcode) {
        this.mdcode = mdcode;
    }
    public String getMdcode() {

        return mdcode;
    }
    public void setIsauto(String isauto) {
        this.isauto = isauto;
    }
    public String getIsauto() {
        return isauto;
    }
    public void setEnvtype(String envtype) {
        this.envtype = envtype;
    }
    public String getEnvtype() {
        return envtype;
    }
    public void setSn_code(String sn_code) {
        this.sn_code = sn_code;
    }
    public String getSn_code() {
        return sn_code;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setFcode(int fcode) {
        this.fcode = fcode;
    }
    public int getFcode() {
        return fcode;
    }
    public void setFrame(String frame) {
        this.frame = frame;
    }
    public String getFrame() {
        return frame;
    }


    /**
     * The last two properties declare the getter before the setter, unlike the rest; the order has
     * no effect on behaviour.
     */
    public String getMateriel_code() {
        return materiel_code;
    }

    public void setMateriel_code(String materiel_code) {
        this.materiel_code = materiel_code;
    }

    public String getDcode() {
        return dcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }
}
