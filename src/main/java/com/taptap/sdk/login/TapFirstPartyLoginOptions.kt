/*
 * Options object with no fields, which can only be created through its Builder.
 */
package com.taptap.sdk.login

class TapFirstPartyLoginOptions private constructor() {
    class Builder {
        fun build() = TapFirstPartyLoginOptions()
    }
}
