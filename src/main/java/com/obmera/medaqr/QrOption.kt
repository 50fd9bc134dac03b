package com.obmera.medaqr

class QrOption {
    // Expected Url with a default value
    var userUrl = "https://app.example/user/"

    var altUserUrl = "https://chat.example/user"

    companion object{
        /**
         * One shared instance; changes made through data() are seen by every caller.
         */
        private val DEFAULT = QrOption()
        fun data(): QrOption {
            return DEFAULT
        }
    }
}
