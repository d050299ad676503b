package com.fenlevo.client.Util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlevo.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Field validators either return true or show a toast, move focus to the field and return false.
 * checkName and checkPwd only return the result and leave the message to their callers.
 */
public class CheckInputValue {
	
	/**
     * Check 0 ~ 5 number.
     *
     * @param   fieldName  the field name
     * @param   field      the field
     *
     * @return  true, if successful
     */
    public static boolean check0to5Number(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // length() >= 0 always holds and isNumeric accepts "", so an empty field passes. Only
            // a non-digit or more than 5 characters fails.
            if (value != null && (value.length() >= 0 && value.length() <= 5) && isNumeric(value)) {

                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_0to5number), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    /**
     * Check number shorter than 10 digits.
     *
     * @param   fieldName  the field name
     * @param   field      the field
     *
     * @return  true, if successful
     */
    public static boolean check10Number(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Accepts 1 to 9 digits; 10 digits already fail.
            if (value != null && (value.length() > 0 && value.length() < 10) && isNumeric(value)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_10number), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    
    public static boolean check1to3Number(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            if (value != null &&
                    value.length() >= 1 && value.length() <= 3 && isNumeric(value)) {

                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_1to3number), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check 0 ~ 20 string.
     *
     * @param   fieldName  the field name
     * @param   field      the field
     *
     * @return  true, if successful
     */
    public static boolean check20Str(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Accepts 1 to 19 characters of any kind.
            if (value != null && (value.length() > 0 && value.length() < 20)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_k020s), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    
    public static boolean check3to4or0Number(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // && binds tighter than ||, so this reads as (3 or 4 characters, or exactly "0") and
            // all digits. "012" and "0" pass, while "00" fails.
            if (value != null && (value.length() >= 3 && value.length() <= 4 || "0".equals(value)) && isNumeric(value)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_3to4number), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check 0 ~ 64 string.
     *
     * @param   fieldName  the field name
     * @param   field      the field
     *
     * @return  true, if successful
     */
    public static boolean check64Str(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Accepts 1 to 63 characters.
            if (value != null && (value.length() > 0 && value.length() < 64)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_k064s), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    
    public static boolean check7to8or11Number(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Accepts exactly 7, 8 or 11 digits.
            if (value != null && (value.length() >= 7 && value.length() <= 8 || value.length() == 11) && isNumeric(value)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_7to8or11number), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check chinese 0 ~ 20.
     *
     * @param   fieldName  the field name
     * @param   field      the field
     *
     * @return  true, if successful
     */
    public static boolean checkChinese20Str(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Accepts 1 to 19 characters, all from the CJK blocks checked by isChinese(char).
            if (value != null && (value.length() > 0 && value.length() < 20) && isChinese(value)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_c020s), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check chinese 0 ~ 64.
     *
     * @param   fieldName  the field name
     * @param   field      the field
     *
     * @return  true, if successful
     */
    public static boolean checkChinese64Str(Context mContext, String fieldName, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            if (value != null && (value.length() > 0 && value.length() < 64) && isChinese(value)) {
                return true;
            }
        }
        Toast.makeText(mContext, fieldName + mContext.getString(R.string.check_input_error_unit1) + mContext.getString(R.string.check_input_c064s), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    public static boolean checkContact(Context mContext, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Any non-empty text passes unless it is all digits, so "abc123" passes and "123"
            // fails.
            if (value != null && (value.length() > 0) && !isNumeric(value)) {
                return true;
            }
        }
        Toast.makeText(mContext, R.string.site_entrer_contact_alert, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check domain pwd.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkDomainPwd(Context mContext, EditText field) {
        // Passing null skips the no-substring rule in checkPwd, leaving only the length and
        // letter-and-digit checks.
        if (!checkPwd(null, field)) {
            Toast.makeText(mContext, R.string.site_set_domain_pwd_alert, Toast.LENGTH_LONG).show();
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Check domian name.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkDomianName(Context mContext, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();
            if (value != null && value.length() >= 1 && !value.startsWith("www.")) {
                return true;
            }
        }
        Toast.makeText(mContext, R.string.site_set_domain_name_check, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check email.
     *
     * @param   email  the email
     *
     * @return  true, if successful
     */
    public static boolean checkEmail(String email) {
        // Needs at least one dot after the @ and no dot directly after it. matches() covers the
        // whole string, and a null address throws because Pattern.matcher does not accept null.
        Pattern p = Pattern.compile("^([a-zA-Z0-9_.+-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Check email domain.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkEmailDomain(Context mContext, EditText field) {
        if (field != null) {
            String value = field.getText().toString();
            // split drops trailing empty parts, so "ab." fails, while ".ab" passes because its
            // parts are "" and "ab". "a.b" is the shortest accepted value.
            if (value != null && value.length() >= 3 && value.split("\\.").length > 1 &&
                    value.split("\\.")[1].length() > 0) {
                return true;
            }
        }
        Toast.makeText(mContext, R.string.apps_profile_check_email_domain, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    /**
     * Check email format.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkEmailFormat(Context mContext, EditText field) {
        if (field.getText() != null) {
            String email = field.getText().toString();
            if (checkEmail(email)) {
                return true;
            }
        }
        Toast.makeText(mContext, mContext.getString(R.string.check_email_format),Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check ftp pwd.
     *
     * @param   name   the name
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkFtpPwd(Context mContext, String name, EditText field) {
        if (!checkPwd(name, field)) {
            Toast.makeText(mContext, R.string.site_set_ftp_alert, Toast.LENGTH_LONG).show();
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Check ipv 4.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkIPV4(Context mContext, EditText field) {
        if (field.getText() != null && !"".equals(field.getText().toString())) {
            String ipAddress = field.getText().toString();
            Log.d("ipAddress: " + ipAddress);
            boolean check = Pattern.compile("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))"
                    + "(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}").matcher(ipAddress).matches();

            if (check) {
                return true;
            }
        }
        Toast.makeText(mContext, R.string.site_entrer_ipv4_alert, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    
    public static boolean checkIsPhoneEmpty(Context mContext, EditText field) {
		if (field.getText() != null) {
            String value = field.getText().toString();

            // Only checks for non-empty digits; the length rule lives in checkMobile.
            if (value != null && (value.length() > 0) && isNumeric(value)) {

                return true;
            }
        }
        Toast.makeText(mContext, mContext.getString(R.string.register_label_mobile_tip), Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check mobile.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkMobile(Context mContext, EditText field) {
        if (field.getText() != null && checkMobile(field.getText().toString())) {
            return true;
        }
        Toast.makeText(mContext, R.string.register_mobile_bind_hint, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check mobile.
     *
     * @param   mobile  the mobile
     *
     * @return  true, if successful
     */
    public static boolean checkMobile(String mobile) {
    	// Accepts eleven digits: a 1, then 3 to 9, then nine more, e.g. "13800000000".
    	Pattern p = Pattern.compile("1[3-9][0-9]{9}");
    	Matcher m = p.matcher(mobile);
    	return m.matches();
    }

    /**
     * Check name.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkName(EditText field) {
        if (field.getText() != null) {
            String name = field.getText().toString();
            Log.d("isStartWithLetter: " + isStartWithLetter(name));
            // Requires a letter first, then only ASCII letters and digits, with 3 to 15 characters
            // in total. Non-ASCII letters fail.
            if (name != null && isStartWithLetter(name) && isLetterOrNumeric(name)) {

                if (name.length() >= 3 && name.length() <= 15) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check pwd.
     *
     * @param   value  the value
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkPwd(String value, EditText field) {
        if (field.getText() != null) {
            String pwd = field.getText().toString();
            Log.d("pwd length: " + pwd.length());
            Log.d("isIncludeAlph: " + isIncludeAlph(pwd));
            Log.d("isIncludeNumber: " + isIncludeNumber(pwd));
            // Requires 6 to 20 characters with at least one ASCII letter and one digit; other
            // symbols are also allowed.
            if (pwd != null && pwd.length() >= 6 && pwd.length() <= 20
                    && isIncludeAlph(pwd) && isIncludeNumber(pwd)) {
                if (value != null) {
                    // When a value such as the user name is given, the password must not contain
                    // it. The test is case-sensitive.
                    return !pwd.contains(value);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Check pwd confirm.
     *
     * @param   confirm  the confirm
     * @param   field    the field
     *
     * @return  true, if successful
     */
    public static boolean checkPwdConfirm(Context mContext, String confirm, EditText field) {
        if (field.getText() != null) {
            String value = field.getText().toString();

            // Uses exact, case-sensitive equality with confirm, so a null confirm never matches.
            if (value != null && value.equals(confirm)) {
                return true;

            }
        }
        Toast.makeText(mContext, R.string.register_choose_pwd_password_again_alert, Toast.LENGTH_LONG)
                .show();
        field.requestFocus();
        return false;
    }

    /**
     * Check QQ.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkQQ(Context mContext, EditText field) {
        if (field.getText() != null && checkQQ(field.getText().toString())) {
            return true;
        }
        Toast.makeText(mContext, R.string.register_qq_bind_hint, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check QQ.
     *
     * @param   qq  the qq
     *
     * @return  true, if successful
     */
    public static boolean checkQQ(String qq) {
        // Accepts 5 to 14 digits with no leading zero, e.g. "10000".
        return qq.matches("[1-9][0-9]{4,13}");
    }

    /**
     * Check site name.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkSiteName(Context mContext, EditText field) {
        if (checkName(field)) {
            return true;
        }
        Toast.makeText(mContext, R.string.site_set_domain_name_check, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check username.
     *
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkUserName(Context mContext, EditText field) {
        if (checkName(field)) {
            return true;
        }
        Toast.makeText(mContext, R.string.register_username_alert, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }
    public static boolean checkUserName3_20(Context mContext, EditText field) {
        if (field.getText() != null) {
            String name = field.getText().toString();
            Log.d("isStartWithLetter: " + isStartWithLetter(name));
            if (name != null && isStartWithLetter(name) && isLetterOrNumeric(name)) {

                // Same rules as checkName, but allows up to 20 characters and shows its own
                // message.
                if (name.length() >= 3 && name.length() <= 20) {
                    return true;
                }
            }
        }
        Toast.makeText(mContext, R.string.site_set_userName_check, Toast.LENGTH_LONG).show();
        field.requestFocus();
        return false;
    }

    /**
     * Check user pwd.
     *
     * @param   name   the name
     * @param   field  the field
     *
     * @return  true, if successful
     */
    public static boolean checkUserPwd(Context mContext, String name, EditText field) {
        if (!checkPwd(name, field)) {
            Toast.makeText(mContext, R.string.register_pwd_alert, Toast.LENGTH_LONG).show();
            field.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Checks if is chinese.
     *
     * @param   c  the character
     *
     * @return  true, if is chinese
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Only the unified, extension A and compatibility ideograph blocks count. Characters
        // outside the BMP arrive as surrogate halves and fail.
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        }
        return false;
    }

    /**
     * Checks if is chinese.
     *
     * @param   strName  the str name
     *
     * @return  true, if is chinese
     */
    public static boolean isChinese(String strName) {
        char[] ch = strName.toCharArray();
        // An empty string returns true, so callers must enforce a minimum length.
        boolean isChinese = true;
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (!isChinese(c)) {
                isChinese = false;
            }
        }
        return isChinese;
    }

    /**
     * Checks if is include alph.
     *
     * @param   pwd  the pwd
     *
     * @return  true, if is include alph
     */
    private static boolean isIncludeAlph(String pwd) {
        // With find() and .*, any ASCII letter anywhere in the string is enough.
        Pattern p = Pattern.compile(".*[a-zA-Z].*");
        Matcher m = p.matcher(pwd);
        return m.find();
    }

    /**
     * Checks if is include number.
     *
     * @param   pwd  the pwd
     *
     * @return  true, if is include number
     */
    private static boolean isIncludeNumber(String pwd) {
        Pattern p = Pattern.compile(".*[0-9].*");
        Matcher m = p.matcher(pwd);
        return m.find();
    }

    /**
     * Checks if is letter or numeric.
     *
     * @param   str  the str
     *
     * @return  true, if is letter or numeric
     */
    private static boolean isLetterOrNumeric(String str) {
        // Like isNumeric, this accepts the empty string.
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if is numeric.
     *
     * @param   str  the str
     *
     * @return  true, if is numeric
     */
    private static boolean isNumeric(String str) {
        // The * also matches "", so an empty string counts as numeric. Every caller therefore
        // checks the length separately.
        Pattern pattern = Pattern.compile("[0-9]*"); // if match number
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if is start with letter.
     *
     * @param   str  the str
     *
     * @return  true, if is start with letter
     */
    private static boolean isStartWithLetter(String str) {
        // Only an ASCII letter counts as the first character.
        Pattern p = Pattern.compile("^[a-zA-Z].*$");
        Matcher m = p.matcher(str);
        return m.find();

    }

}
