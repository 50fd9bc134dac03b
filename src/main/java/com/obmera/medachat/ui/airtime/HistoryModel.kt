/*
 * Class taking amount, refNo and date only as constructor parameters, none stored.
 */
package com.obmera.medachat.ui.airtime

class HistoryModel(amount: Int,
                   refNo: String,
                   date: String)
