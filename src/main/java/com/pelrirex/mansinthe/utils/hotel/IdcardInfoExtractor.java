/*
 * Derives the birthday and sex from fixed digit positions in the constructor; the getters only
 * return the stored values. A birth date that does not parse leaves birthday null.
 */
package com.pelrirex.mansinthe.utils.hotel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the birthday and the sex out of a valid identity card number (see IdcardValidator).
 */
public class IdcardInfoExtractor {

    private Date birthday;
    private String gender;

    public IdcardInfoExtractor(String idcard) {
        // An 18-character number holds a full yyyyMMdd at positions 6–13. Any other length is read
        // as the 15-character form, with a two-digit year at 6–11 prefixed by "19".
        String birth = idcard.length() == 18 ? idcard.substring(6, 14) : "19" + idcard.substring(6, 12);
        try {
            birthday = new SimpleDateFormat("yyyyMMdd").parse(birth);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The sequence digit before the check digit (the last one of 15) is odd for men.
        int sex = idcard.charAt(idcard.length() == 18 ? 16 : 14) - '0';
        gender = sex % 2 == 1 ? "男" : "女";
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }
}
