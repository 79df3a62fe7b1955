// Stand-in for the zextrasauth sign-in library: the kind of back end an account signs in to.
package com.jalretia.zextrasauth.data.models

enum class SystemType(val value: String) {
    CARBONIO("carbonio"),
    SUITE("suite")
}
