/*
 * Wraps libphonenumber's PhoneNumberUtil to parse numbers against a region and report validity,
 * region code, and international and E.164 forms. Every method parses first and catches parse
 * failures, but each one falls back differently: an empty NumberInfo, false, null, or the
 * unchanged input. A shared instance is available through getPhoneFormatter.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

class PhoneFormatter {

    var phoneNumberUtil: PhoneNumberUtil? = PhoneNumberUtil.getInstance()

    /**
     * All fields stay null or false unless the number both parses and is valid.
     */
    inner class NumberInfo {
        var mE164Number: String? = null
        var mFormattedPhone: String? = null
        var mCountryCode: String? = null
        var mIsValid = false
    }

    fun getNumberInfo(number: String?, defaultRegion: String?): NumberInfo {
        val info = NumberInfo()
        try {
            val phoneNumber: Phonenumber.PhoneNumber = phoneNumberUtil!!.parse(number, defaultRegion)
            // A number that parses but is not valid still returns, with mIsValid false and the
            // strings null.
            if (phoneNumberUtil!!.isValidNumber(phoneNumber)) {
                info.mIsValid = true
                info.mCountryCode = phoneNumberUtil!!.getRegionCodeForNumber(phoneNumber)
                info.mFormattedPhone =
                    phoneNumberUtil!!.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                info.mE164Number = phoneNumberUtil!!.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
            }
        } catch (e: NumberParseException) {
            // do nothing
        }
        return info
    }

    fun isNumberValid(countryISO: String?, phone: String?): Boolean {
        // The initial true is always overwritten, either by libphonenumber's verdict or by false
        // when parsing fails.
        var isValid = true
        try {
            val phoneNumber = phoneNumberUtil!!.parse(phone, countryISO)
            isValid = phoneNumberUtil!!.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            Logger.printException(TAG, e)
            isValid = false
        }
        return isValid
    }

    /**
     * Unlike getNumberInfo, this formats any number that parses, valid or not, and returns null
     * only when parsing fails.
     */
    fun getPhoneString(countryISO: String?, phone: String?): String? {
        var phoneNumber: Phonenumber.PhoneNumber? = null
        try {
            phoneNumber = phoneNumberUtil!!.parse(phone, countryISO)
        } catch (e: NumberParseException) {
            Logger.printException(TAG, e)
            phoneNumber = null
        }
        var phoneString: String? = null
        if (phoneNumber != null) {
            phoneString = phoneNumberUtil!!.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        }
        return phoneString
    }

    fun format_E164(number: String?, countryISO: String?): String? {
        var phoneNumber: Phonenumber.PhoneNumber? = null
        try {
            phoneNumber = phoneNumberUtil!!.parse(number, countryISO)
        } catch (e: NumberParseException) {
            Logger.printException(TAG, e)
            phoneNumber = null
        }
        // When parsing fails, the original input is returned unchanged rather than null, so a
        // non-null result is not proof of E.164 form.
        var formattedNumber: String? = number
        if (phoneNumber != null) {
            formattedNumber = phoneNumberUtil!!.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
        }
        return formattedNumber
    }

    companion object {

        private const val TAG = "PhoneFormatter"

        /**
         * Created lazily on the first read through this getter; JvmName gives the getter a
         * different JVM name.
         */
        private var phoneFormatter: PhoneFormatter? = null
            @JvmName("phoneFormatterOrNew") get() {
                if (field == null) {
                    field = PhoneFormatter()

                }
                return field
            }

        /**
         * Reading the property runs the lazy getter, which creates the instance when it is
         * missing, so the !! does not see null.
         */
        fun getPhoneFormatter(): PhoneFormatter {
            return phoneFormatter!!
        }
    }

}
