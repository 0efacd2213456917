/*
 * Carries the same four string fields as SelectContext (count, mdcode, mname, last_time), with no
 * behaviour beyond get and set. Each field is null until its setter runs.
 */
package com.bribenex.tools.bean;

public class SelectBean {

    private String count;
    private String mdcode;
    private String mname;
    private String last_time;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMdcode() {
        return mdcode;
    }

    public void setMdcode(String mdcode) {
        this.mdcode = mdcode;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }
}
