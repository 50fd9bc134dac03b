package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

/**
 * The Array field makes equals and hashCode use identity, and serializing needs every passed value
 * Serializable.
 */
data class intentActionPackage(
    //pair of arg name and its value
    var passedArgs: Array<Pair<String,Any>>,
    var Package:String
):actionData(),Serializable {

}
