/*
 * Serializable bean of one user's account values: names, alias, two token strings, a numeric id
 * and sex, face and card strings, two flags and a group of M_-prefixed strings. Each field has one
 * getter and one setter that store or return it unchanged, with no validation.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class User implements Serializable {
    private String Alias;
    private String UserName;
    /**
     * UserToken and rytoken are separate strings, each with its own accessor pair; setting one
     * leaves the other untouched.
     */
    private String UserToken;
    /**
     * UserID is a primitive int, so an unset user reads 0 rather than null.
     */
    private int UserID;
    /**
     * Sex is an int while M_Sex is a String; they are stored separately and nothing here converts
     * between them.
     */
    private int Sex;
    private String face;
    private String card;
    /**
     * IsReg and IsChange are reached through isReg/setReg and isChange/setChange, so a mapper that
     * reads JavaBeans accessors sees properties named reg and change, not the field names.
     */
    private boolean IsReg;
    private boolean IsChange;
    private String rytoken;
    private String M_Sex;
    private String M_face;
    private String M_card;
    private String M_LeveName;
    private String M_Idcard;
    private String M_tel;
    private String M_isCompany;

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        // The parameter starts lowercase and the field uppercase, so the bare name on the left
        // refers to the field without this.
        Alias = alias;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public boolean isReg() {
        return IsReg;
    }

    public void setReg(boolean reg) {
        IsReg = reg;
    }

    public boolean isChange() {
        return IsChange;
    }

    public void setChange(boolean change) {
        IsChange = change;
    }

    public String getRytoken() {
        return rytoken;
    }

    public void setRytoken(String rytoken) {
        this.rytoken = rytoken;
    }

    public String getM_Sex() {
        return M_Sex;
    }

    public void setM_Sex(String m_Sex) {
        M_Sex = m_Sex;
    }

    public String getM_face() {
        return M_face;
    }

    public void setM_face(String m_face) {
        M_face = m_face;
    }

    public String getM_card() {
        return M_card;
    }

    public void setM_card(String m_card) {
        M_card = m_card;
    }

    public String getM_LeveName() {
        return M_LeveName;
    }

    public void setM_LeveName(String m_LeveName) {
        M_LeveName = m_LeveName;
    }

    public String getM_Idcard() {
        return M_Idcard;
    }

    public void setM_Idcard(String m_Idcard) {
        M_Idcard = m_Idcard;
    }

    public String getM_tel() {
        return M_tel;
    }

    public void setM_tel(String m_tel) {
        M_tel = m_tel;
    }

    public String getM_isCompany() {
        return M_isCompany;
    }

    public void setM_isCompany(String m_isCompany) {
        M_isCompany = m_isCompany;
    }
}
