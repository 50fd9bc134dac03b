/*
 * Groups the string names used for analytics reporting: Event holds event names and Param holds
 * parameter keys. Nothing here sends data; the constants are only values for other code to pass
 * along.
 */
package com.obmera.medabase.util.analytics

class Analytics {

    /**
     * Each value is the exact event name string, so renaming a constant keeps what is reported,
     * but editing a value changes it.
     */
    class Event {
        companion object {
            /**
             * Names are lowercase words joined by underscores, and several flows share a stem with
             * _begin, _complete, _success or _fail suffixes for their stages.
             */
            const val INITIAL_LANGUAGE_SELECTION = "initial_language_selection"
            const val QR_OPEN = "qr_open"
            const val QR_SCAN_CONTENT = "qr_scan_content"
            const val REGISTRATION_REQUEST_BEGIN = "registration_request_begin"
            const val REGISTRATION_REQUEST_COMPLETE = "registration_request_complete"
            const val PHONE_SMS_REQUEST_BEGIN = "phone_sms_request_begin"
            const val PHONE_SMS_RESEND = "phone_sms_resend"
            const val PHONE_SMS_REQUEST_COMPLETE = "phone_sms_request_complete"
            const val CODE_VALIDATION_REQUEST_BEGIN = "code_validation_request_begin"
            const val CODE_VALIDATION_REQUEST_COMPLETE = "code_validation_request_complete"
            const val FIRST_OPEN_POLL = "first_open_poll"
            /**
             * The value is shi_download_open, not shi_open, so searches by reported name must use
             * the value.
             */
            const val SHI_OPEN = "shi_download_open"
            const val MINI_APP_OPEN = "mini_app_open"
            const val MINI_APP_DOWNLOAD_BEGIN = "mini_app_download_begin"
            const val MINI_APP_DOWNLOAD_COMPLETE = "mini_app_download_complete"
            const val MINI_APP_CLICK = "mini_app_click"
            const val MINI_APP_DOWNLOAD_FAIL = "mini_app_download_fail"
            const val SHI_DOWNLOAD_BEGIN = "shi_download_begin"
            const val SHI_DOWNLOAD_SUCCESS = "shi_download_success"
            const val SHI_DOWNLOAD_FAIL = "shi_download_fail"
            const val SHI_JOIN_CLICK = "shi_join_click"
            // Pay
            const val PAY_BEGIN = "pay_begin"
            const val PAY_COMPLETE = "pay_complete"
            const val PAY_FAIL = "pay_fail"
            const val INVITATION_TRIGGER = "invitation_trigger"
            const val INVITATION_PASS = "invitation_pass"
            // client-triggered notifications
            const val CLIENT_TRIGGERED_NOTIFICATION = "client_triggered_notification"
        }
    }

    /**
     * Keys attached to events as parameters, written in the same snake_case style as the event
     * names.
     */
    class Param {
        companion object {
            const val LANGUAGE_NAME = "language_name"
            const val PACKAGE_ID = "package_id"
            const val VERSION = "version"
            const val VERSION_CODE = "version_code"
            const val LOCALE = "locale"
            const val COUNTRY_CODE = "country_code"
            const val CAUSE =
                "cause"
            const val SOURCE = "source"
            const val PAY_AMOUNT = "pay_amount"
            const val PAY_VIA = "pay_via"
            const val PAY_TYPE = "pay_type"
            const val CONTENT_TYPE = "content_type"
            const val CATEGORY = "category"
            const val MINI_APP_NAME = "mini_app_name"
            const val SHI_TYPE = "shi_type"
            /**
             * The reported key is only type, not the full constant name.
             */
            const val CLIENT_TRIGGERED_NOTIFICATION_TYPE = "type"
            const val SELECTED_POLL_OPTION = "selected_poll_option"
        }
    }

}
