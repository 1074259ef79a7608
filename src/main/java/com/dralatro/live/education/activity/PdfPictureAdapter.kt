/*
 * Shows a list of image location strings in a RecyclerView, loading each into its holder's
 * ImageView with Picasso; notify swaps in a new list and redraws every row.
 */
package com.dralatro.live.education.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dralatro.live.education.R
import com.squareup.picasso.Picasso

class PdfPictureAdapter(private val mContext:Context?):RecyclerView.Adapter<PdfPictureAdapter.PdfPictureHolder>() {

    private var mList = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int):PdfPictureHolder {
        val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.adapter_pdf_picture,parent,false)
        return PdfPictureHolder(viewItem)
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later edits by the caller appear only
     * after another notify.
     */
    fun notify(list:ArrayList<String>){
        mList = list
        notifyDataSetChanged()
    }

    override fun getItemCount():Int {
        return mList.size
    }

    /**
     * default_pdf is shown while an image loads and when loading fails.
     */
    override fun onBindViewHolder(holder:PdfPictureHolder,position:Int) {
        val item = mList[position]
        if(mList.isNotEmpty()){
            Picasso.with(mContext).load(item)
                .placeholder(R.drawable.default_pdf)
                .error(R.drawable.default_pdf)
                .into(holder.mPdfItem)

        }
    }

    /**
     * 图片ViewHolder
     */
    inner class PdfPictureHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused on every rebind.
         */
        var mPdfItem:ImageView = itemView.findViewById(R.id.iv_pdf_item)
    }

}
