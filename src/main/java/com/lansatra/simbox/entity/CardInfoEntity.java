/*
 * Persistent record of one SIM card, mapped by the xUtils ORM onto the cardInfo table, with the
 * IMSI as its primary key. The caller must assign the IMSI because the ORM does not generate it.
 * Alongside carrier, slot, signal and ordering columns it keeps two parallel groups of ps-prefixed
 * and cs-prefixed device and user columns, plus use-device and phone columns. Every field has a
 * plain getter and setter. The two unannotated flags checked and enabled live in memory only.
 * Identity for equals and hashCode comes from the IMSI alone, so the IMSI must be set before an
 * instance is compared or put in a hash collection.
 */
package com.lansatra.simbox.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table name given here is what the ORM reads and writes. Changing it points the mapping at a
 * different table and leaves rows stored under the old name behind.
 */
@Table(name = "cardInfo")
public class CardInfoEntity extends BaseType implements Serializable{



    @Column(name = "carrier")
    String carrier;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Primary key with autoGen=false, so the ORM never fills it. Callers must set imsi before
     * saving. A second entity with the same IMSI collides with the existing row instead of adding
     * a new one.
     */
    @Column(autoGen=false,name = "imsi", isId = true)
    String imsi;

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Stored as a boolean column. Because of this field name, the accessor pair is isDelete() and
     * setDelete(boolean).
     */
    @Column(name = "isDelete")
    boolean isDelete;

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getCardOrderBy() {
        return cardOrderBy;
    }

    public void setCardOrderBy(int cardOrderBy) {
        this.cardOrderBy = cardOrderBy;
    }

    /**
     * pullOut, like cardStatus, onLine and ps, is a plain int with no range check in this class.
     * It reads 0 until a value is set or loaded.
     */
    public int getPullOut() {
        return pullOut;
    }

    public void setPullOut(int pullOut) {
        this.pullOut = pullOut;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    //SIM排序
    @Column(name = "cardOrderBy")
    int cardOrderBy;

    //是否被拔出
    @Column(name = "pullOut")
    int pullOut;
    //sim状态
    @Column(name = "cardStatus")
    int cardStatus;
    //sip代码
    @Column(name="sipCode")
    String sipCode;
    //sim卡槽编号
    @Column(name="slotNo")
    String slotNo;

    public String getSipCode() {
        return sipCode;
    }

    public void setSipCode(String sipCode) {
        this.sipCode = sipCode;
    }

    public String getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(String slotNo) {
        this.slotNo = slotNo;
    }

    public String getCsq() {
        return csq;
    }

    public void setCsq(String csq) {
        this.csq = csq;
    }

    public String getCorporation() {
        return corporation;
    }

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }
    //信号强度
    @Column(name="csq")
    String csq;
    //获取corporation
    @Column(name="corporation")
    String corporation;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * The use-device, phone, countryCode, owner and imei columns are strings. This class assigns
     * no defaults, so each one stays null until set or loaded.
     */
    @Column(name = "useDeviceType")
    String useDeviceType;
    @Column(name = "useDeviceTmlType")
    String useDeviceTmlType;
    @Column(name = "useDeviceName")
    String useDeviceName;
    @Column(name="phone")
    String phone;
    @Column(name="countryCode")
    String countryCode;
    @Column(name="owner")//获取卡主
    String owner;
    //获取imei
    @Column(name="imei")
    String imei;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }



    public String getUseDeviceType() {
        return useDeviceType;
    }

    public void setUseDeviceType(String useDeviceType) {
        this.useDeviceType = useDeviceType;
    }

    public String getUseDeviceTmlType() {
        return useDeviceTmlType;
    }

    public void setUseDeviceTmlType(String useDeviceTmlType) {
        this.useDeviceTmlType = useDeviceTmlType;
    }

    public String getUseDeviceName() {
        return useDeviceName;
    }

    public void setUseDeviceName(String useDeviceName) {
        this.useDeviceName = useDeviceName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    /**
     * The ps group mirrors the cs group field for field: device type, terminal type, user code,
     * use type, name, flag and IMEI, then the bare ps/cs value.
     */
    @Column(name="psUseDeviceType")
    String psUseDeviceType;
    @Column(name="psUseDeviceTmlType")
    String psUseDeviceTmlType;
    @Column(name="psUserCode")
    String psUserCode;
    @Column(name="psUseType")
    String psUseType;
    @Column(name="psUseName")
    String psUseName;
    @Column(name="psUseFlag")
    String psUseFlag;
    @Column(name="psImei")
    String psImei;
    /**
     * ps is an int column while its cs counterpart is a String. Code that copies between the two
     * groups has to convert, and an unset ps reads 0 rather than null.
     */
    @Column(name="ps")
    int ps;
    public String getPsUseDeviceType() {
        return psUseDeviceType;
    }

    public void setPsUseDeviceType(String psUseDeviceType) {
        this.psUseDeviceType = psUseDeviceType;
    }

    public String getPsUseDeviceTmlType() {
        return psUseDeviceTmlType;
    }

    public void setPsUseDeviceTmlType(String psUseDeviceTmlType) {
        this.psUseDeviceTmlType = psUseDeviceTmlType;
    }

    public String getPsUserCode() {
        return psUserCode;
    }

    public void setPsUserCode(String psUserCode) {
        this.psUserCode = psUserCode;
    }

    public String getPsUseType() {
        return psUseType;
    }

    public void setPsUseType(String psUseType) {
        this.psUseType = psUseType;
    }

    public String getPsUseName() {
        return psUseName;
    }

    public void setPsUseName(String psUseName) {
        this.psUseName = psUseName;
    }

    public String getPsUseFlag() {
        return psUseFlag;
    }

    public void setPsUseFlag(String psUseFlag) {
        this.psUseFlag = psUseFlag;
    }

    public String getPsImei() {
        return psImei;
    }

    public void setPsImei(String psImei) {
        this.psImei = psImei;
    }

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public String getCsUseDeviceType() {
        return csUseDeviceType;
    }

    public void setCsUseDeviceType(String csUseDeviceType) {
        this.csUseDeviceType = csUseDeviceType;
    }

    public String getCsUseDeviceTmlType() {
        return csUseDeviceTmlType;
    }

    public void setCsUseDeviceTmlType(String csUseDeviceTmlType) {
        this.csUseDeviceTmlType = csUseDeviceTmlType;
    }

    public String getCsUserCode() {
        return csUserCode;
    }

    public void setCsUserCode(String csUserCode) {
        this.csUserCode = csUserCode;
    }

    public String getCsUseType() {
        return csUseType;
    }

    public void setCsUseType(String csUseType) {
        this.csUseType = csUseType;
    }

    public String getCsUseFlag() {
        return csUseFlag;
    }

    public void setCsUseFlag(String csUseFlag) {
        this.csUseFlag = csUseFlag;
    }

    public String getCsUseName() {
        return csUseName;
    }

    public void setCsUseName(String csUseName) {
        this.csUseName = csUseName;
    }

    public String getCsImei() {
        return csImei;
    }

    public void setCsImei(String csImei) {
        this.csImei = csImei;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }
    /**
     * onLine is an int column, so a fresh instance reports 0 until it is set or loaded.
     */
    @Column(name = "onLine")
    int onLine;
    @Column(name = "csUseDeviceType")
    String csUseDeviceType;
    @Column(name = "csUseDeviceTmlType")
    String csUseDeviceTmlType;
    @Column(name="csUserCode")
    String csUserCode;
    @Column(name="csUseType")
    String csUseType;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    @Column(name="csUseFlag")
    String csUseFlag;
    @Column(name="csUseName")
    String csUseName;
    @Column(name="csImei")
    String csImei;
    /**
     * Unlike ps, cs is stored as a String, so an unset value is null.
     */
    @Column(name="cs")
    String cs;

    @Column(name="text")
    String text;

    @Column(name="cardName")
    String cardName;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean checked;
    boolean enabled;



    /**
     * Equality ignores every field except imsi. Two records for the same card with different
     * status, signal or slot values therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CardInfoEntity)) return false;
        CardInfoEntity that = (CardInfoEntity) o;
        // getImsi() is dereferenced directly, so equals throws NullPointerException when this
        // instance's imsi is null. A null imsi on the other side simply yields false.
        return this.getImsi()
                .equals(that.getImsi());
    }

    /**
     * Matches equals by hashing imsi only, and also throws NullPointerException when imsi is null.
     * An instance must keep its imsi unchanged while it is in a HashSet or used as a HashMap key,
     * or later lookups miss it.
     */
    @Override
    public int hashCode() {
        return this.getImsi().hashCode();
    }

    public String getIsMasterCard() {
        return isMasterCard;
    }

    public void setIsMasterCard(String isMasterCard) {
        this.isMasterCard = isMasterCard;
    }

    /**
     * Kept as a String column, not a boolean. This class does no conversion, so callers decide
     * which strings count as a master card.
     */
    @Column(name="isMasterCard")
    String isMasterCard;

    /**
     * Builds one line listing the fields, with string values in single quotes. Null strings appear
     * as the text null.
     */
    @Override
    public String toString() {
        return "CardInfoEntity{" +
                "imsi='" + imsi + '\'' +
                ", isDelete=" + isDelete +
                ", carrier='" + carrier + '\'' +
                ", cardOrderBy=" + cardOrderBy +
                ", pullOut=" + pullOut +
                ", cardStatus=" + cardStatus +
                ", sipCode='" + sipCode + '\'' +
                ", slotNo='" + slotNo + '\'' +
                ", csq='" + csq + '\'' +
                ", corporation='" + corporation + '\'' +
                ", useDeviceType='" + useDeviceType + '\'' +
                ", useDeviceTmlType='" + useDeviceTmlType + '\'' +
                ", useDeviceName='" + useDeviceName + '\'' +
                ", phone='" + phone + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", owner='" + owner + '\'' +
                ", imei='" + imei + '\'' +
                ", psUseDeviceType='" + psUseDeviceType + '\'' +
                ", psUseDeviceTmlType='" + psUseDeviceTmlType + '\'' +
                ", psUserCode='" + psUserCode + '\'' +
                ", psUseType='" + psUseType + '\'' +
                ", psUseName='" + psUseName + '\'' +
                ", psUseFlag='" + psUseFlag + '\'' +
                ", psImei='" + psImei + '\'' +
                ", ps=" + ps +
                ", onLine=" + onLine +
                ", csUseDeviceType='" + csUseDeviceType + '\'' +
                ", csUseDeviceTmlType='" + csUseDeviceTmlType + '\'' +
                ", csUserCode='" + csUserCode + '\'' +
                ", csUseType='" + csUseType + '\'' +
                ", csUseFlag='" + csUseFlag + '\'' +
                ", csUseName='" + csUseName + '\'' +
                ", csImei='" + csImei + '\'' +
                ", cs='" + cs + '\'' +
                ", text='" + text + '\'' +
                ", cardName='" + cardName + '\'' +
                ", checked=" + checked +
                ", enabled=" + enabled +
                '}';
    }
}
