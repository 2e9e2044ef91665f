package com.lansatra.simbox.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Description : 阻止通话的电话号码实体
 */
@Table(name = "blocked")
public class BlockedNumbersEntity {
    /**
     * These constants feed the annotations below, so changing one renames the column in the table.
     */
    public final static String COLUMN_ORIGINAL_NUMBER_COUNTRYCODE = "originalNumberCode";//原始号码的国家代码
    public final static String COLUMN_ORIGINAL_NUMBER = "originalNumber"; //原始电话号码
    public final static String COLUMN_E164_NUMBER = "e164Number"; //转换为国际格式的电话号码
    public final static String COLUMN_ID = "rowid";

    /**
     * autoGen makes the database assign rowid on insert, so new entities need not set it.
     */
    @Column(name = COLUMN_ID, isId = true, autoGen = true)
    int rowid;
    @Column(name = COLUMN_ORIGINAL_NUMBER_COUNTRYCODE)
    String originalNumberCode;
    @Column(name = COLUMN_ORIGINAL_NUMBER)
    String originalNumber;
    @Column(name = COLUMN_E164_NUMBER)
    String e164Number;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }


    public String getOriginalNumberCode() {
        return originalNumberCode;
    }

    public void setOriginalNumberCode(String originalNumberCode) {
        this.originalNumberCode = originalNumberCode;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }

    public String getE164Number() {
        return e164Number;
    }

    public void setE164Number(String e164Number) {
        this.e164Number = e164Number;
    }

    @Override
    public String toString() {
        return "BlockedNumbersEntity{" +
                "rowid=" + rowid +
                ", originalNumberCode='" + originalNumberCode + '\'' +
                ", originalNumber='" + originalNumber + '\'' +
                ", e164Number='" + e164Number + '\'' +
                '}';
    }
}
