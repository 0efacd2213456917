/*
 * Bean for one detail row that ListAdapter binds: mac, sn_code, create_time, pts, mname and mdcode
 * go to text views. All String fields are null until set, and operating is 0. ListAdapter replaces
 * a null or empty pts with a run of spaces but passes the other strings through as they are.
 */
package com.bribenex.tools.bean;

public class DatailsList {

    private String create_time;
    private String sn_code;
    private int operating;
    private String pts;
    private String mac;
    private String mname;
    private String mdcode;

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setSn_code(String sn_code) {
        this.sn_code = sn_code;
    }

    public String getSn_code() {
        return sn_code;
    }

    public void setOperating(int operating) {
        this.operating = operating;
    }

    public int getOperating() {
        return operating;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getPts() {
        return pts;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMdcode() {
        return mdcode;
    }

    public void setMdcode(String mdcode) {
        this.mdcode = mdcode;
    }
}
