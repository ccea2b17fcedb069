/*
 * Plain mutable holder for one row of the detail grid, with four double amounts and several string
 * fields, each exposed through a getter and setter with no checks or conversion. ViewAdaptor reads
 * os, saleBl, purchaseBl, cs, day and applnStatus when it binds a grid cell. The shown code only
 * stores the remaining fields.
 */
package com.selrenix.goaexcisenic.goaexcise;

public class DetailsRecords {
    /**
     * Amounts start at 0.0 until set, so an unset record shows zeros in the grid.
     */
    private double os,saleBl, purchaseBl, cs;
    private String month, year, day, reportdate, type, typecd, applnStatus;

    /**
     * Stays null until set, and ViewAdaptor compares it against "SUB" without a null check, so
     * every record it shows needs this value.
     */
    public String getApplnStatus() {
        return applnStatus;
    }

    public void setApplnStatus(String applnStatus) {
        this.applnStatus = applnStatus;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public double getCs() {
        return cs;
    }

    public double getOs() {
        return os;
    }

    public double getPurchaseBl() {
        return purchaseBl;
    }

    public double getSaleBl() {
        return saleBl;
    }

    public void setCs(double cs) {
        this.cs = cs;
    }

    public void setOs(double os) {
        this.os = os;
    }

    public void setPurchaseBl(double purchaseBl) {
        this.purchaseBl = purchaseBl;
    }

    public void setSaleBl(double saleBl) {
        this.saleBl = saleBl;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    public void setReportdate(String reportdate){
        this.reportdate = reportdate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypecd(String typecd) {
        this.typecd = typecd;
    }

    public String getReportdate(){
        return reportdate;
    }

    public String getType(){
        return type;
    }
    public String getTypecd() {
        return typecd;
    }
}
