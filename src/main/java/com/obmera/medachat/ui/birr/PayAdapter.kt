/*
 * Binds a list of payment history entries to rows showing relative age, a signed-amount colour, a
 * formatted amount, a description and a counterparty. Callers assign dataSet, and onBindViewHolder
 * fills each row from its entry. Each row also gets a touch handler chosen by the entry's content
 * type. School and top-up rows fade while pressed and, on a click, call the ClickListener held in
 * the companion object. Transfer rows are display only. Because rows are recycled, each bind
 * resets text colours and clears the previous touch listener before applying new ones.
 */
package com.obmera.medachat.ui.birr

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.airtime.PurchaseHistoryModel
import com.obmera.medachat.ui.school.FullFee
import com.obmera.medachat.ui.school.Student

import java.util.Date

class PayAdapter: RecyclerView.Adapter<PayAdapter.ViewHolder>(){

    /**
     * Rows are read from this list by position; assigning a new list does not notify the
     * RecyclerView by itself.
     */
    var dataSet: List<PaymentHistory> = listOf()

    interface ClickListener{
        fun openSchoolInvoice(fullFee: FullFee, student: Student)
        fun openTopupTicket(purchaseHistoryModel: PurchaseHistoryModel)
    }

    companion object {
        /**
         * Held in the companion, so one listener is shared by every PayAdapter instance and
         * outlives any single adapter.
         */
        var clickListener: ClickListener? = null
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Captures the layout's original text colours when the holder is created, so a recycled row
     * that showed a positive amount can be restored.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val root: View = view
        val defaultLogoColors = view.findViewById<TextView>(R.id.brlogo).textColors
        val defaultAmountColors = view.findViewById<TextView>(R.id.bramount).textColors
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.content_paymenthistoryitem, viewGroup, false)
        return ViewHolder(root)
    }

    fun setOnItemClickListener(clickListenelr: ClickListener?) {
        clickListener = clickListenelr
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(parentView: ViewHolder, position: Int) {
        val root = parentView.root
        val dataItem: PaymentHistory = dataSet[position]
        // Treats date as epoch milliseconds and truncates to whole days, so 36 hours ago gives 1
        // ("Yesterday") and 23 hours gives 0 ("Today"). A null date shows "---".
        val daysPassed = if (dataItem.date != null)
            ((Date().time - dataItem.date!!.toLong())/(1000*60*60*24)).toInt() else null
        root.findViewById<TextView>(R.id.daycounter).text =
            if (daysPassed == null)
                "---"
            else
                when(daysPassed){
                    0 -> "Today"
                    1 -> "Yesterday"
                    else -> "${daysPassed} days ago"
                }
        // Positive amounts turn green; zero or negative amounts get the saved defaults back, since
        // a reused view may still carry green.
        if(dataItem.amount.toDouble() > 0){
            root.findViewById<TextView>(R.id.brlogo)
                .setTextColor(Color.parseColor("#1ACA53"))
            root.findViewById<TextView>(R.id.bramount)
                .setTextColor(Color.parseColor("#1ACA53"))
        } else {
            root.findViewById<TextView>(R.id.brlogo)
                .setTextColor(parentView.defaultLogoColors)
            root.findViewById<TextView>(R.id.bramount)
                .setTextColor(parentView.defaultAmountColors)
        }
        // Uses grouping and two decimals, so 1234.5 is shown as "1,234.50".
        root.findViewById<TextView>(R.id.bramount).text =
            String.format("%,.2f", dataItem.amount.toDouble())
        root.findViewById<TextView>(R.id.pin).text = dataItem.description
        // Removes any handler left from the previous item bound to this view; transfer rows then
        // stay without one.
        root.setOnTouchListener(null)
        when(dataItem.content){
            is TransferPaymentType -> {
                root.findViewById<TextView>(R.id.phonenumber).text =
                    (dataItem.content as TransferPaymentType).peer
            }
            is SchoolPaymentType -> {
                root.findViewById<TextView>(R.id.phonenumber).text = (dataItem.content
                        as SchoolPaymentType).student.student_name
                // DOWN fades the row to half opacity and UP restores it; CLICKED restores it and
                // opens the invoice for this school and student.
                root.setOnTouchListener { v, event ->
                    when(Helpers.isHovering(event)){
                        TouchResult.DOWN -> {
                            ViewCompat.animate(v)
                                .setDuration(400)
                                .alpha(0.5f)
                                .start()
                        }
                        TouchResult.UP -> {
                            ViewCompat.animate(v)
                                .setDuration(400)
                                .alpha(1f)
                                .start()
                        }
                        TouchResult.CLICKED -> {
                            ViewCompat.animate(v)
                                .setDuration(400)
                                .alpha(1f)
                                .start()
                            clickListener
                                ?.openSchoolInvoice((dataItem.content
                                        as SchoolPaymentType).school,(dataItem.content
                                        as SchoolPaymentType).student)
                        }
                        else -> {}
                    }
                    // Returning true consumes every touch event, so the row's normal click
                    // handling never runs.
                    return@setOnTouchListener true
                }
            }
            is TopupPaymentType -> {
                root.findViewById<TextView>(R.id.phonenumber).text = (dataItem.content
                        as TopupPaymentType).purchaseHistoryModel.purchaser
                // Same fade behaviour as school rows, but a click opens the top-up ticket for this
                // purchase record.
                root.setOnTouchListener { v, event ->
                    when(Helpers.isHovering(event)){
                        TouchResult.DOWN -> {
                            ViewCompat.animate(v)
                                .setDuration(400)
                                .alpha(0.5f)
                                .start()
                        }
                        TouchResult.UP -> {
                            ViewCompat.animate(v)
                                .setDuration(400)
                                .alpha(1f)
                                .start()
                        }
                        TouchResult.CLICKED -> {
                            ViewCompat.animate(v)
                                .setDuration(400)
                                .alpha(1f)
                                .start()
                            clickListener?.openTopupTicket((dataItem.content
                                    as TopupPaymentType).purchaseHistoryModel)
                        }
                        else -> {}
                    }
                    return@setOnTouchListener true
                }
            }
        }
    }

}
