package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

//a UI made of a header and its rows
data class UI(
    var build:String? = null,
    var header:Header,
    var rows: List<BaseRow>
):Serializable
