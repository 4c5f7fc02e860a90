package com.TalviMex.android.Bank.newotp;

/**
 * A country of the country-code picker, read from assets/countries.json: name, dialling code
 * (e.g. "+91") and short code (e.g. "IN").
 */
public class CountryHandler {

    String countryName;
    String countryAreaCode;
    String countryShortName;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryAreaCode() {
        return countryAreaCode;
    }

    public void setCountryAreaCode(String countryAreaCode) {
        this.countryAreaCode = countryAreaCode;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }
}
