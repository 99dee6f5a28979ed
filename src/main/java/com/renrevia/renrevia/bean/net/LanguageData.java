/*
 * Carries one code, group id and value as strings. It implements Serializable with no explicit
 * serialVersionUID, so the default computed one applies and changes to its fields change that
 * value.
 */
package com.renrevia.renrevia.bean.net;

import java.io.Serializable;

public class LanguageData implements Serializable {

    private String languageCode;
    private String languageGroupId;
    private String languageValue;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageGroupId() {
        return languageGroupId;
    }

    public void setLanguageGroupId(String languageGroupId) {
        this.languageGroupId = languageGroupId;
    }

    public String getLanguageValue() {
        return languageValue;
    }

    public void setLanguageValue(String languageValue) {
        this.languageValue = languageValue;
    }
}
