package com.priravik.driver.feature.photoreview

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.priravik.R
import com.priravik.driver.network.RequestRunner
import com.priravik.driver.responses.PhotoReviewResponse
import com.priravik.driver.widget.adapter.ItemBinder
import com.priravik.driver.widget.adapter.ItemDefinition
import com.priravik.driver.widget.adapter.ItemFactory

/** The inspection photo list, as its presenter sees it. */
interface PhotoReviewView {
    fun showLoading()
    fun hideLoading()
    fun showError(exc: Exception)
    fun showReviews(list: List<PhotoReviewResponse>)
}

/** Loads the photos a photo review code asks for (`GET api/v1/photoreview?code=`). */
class PhotoReviewPresenter(private val view: PhotoReviewView, private val context: Context) {
    fun loadReviews(code: String) {
        view.showLoading()
        RequestRunner.run<Array<PhotoReviewResponse>>(context, Array<PhotoReviewResponse>::class.java, {
            it.send("GET", "api/v1/photoreview", mapOf("code" to code))
        }) {
            view.hideLoading()
            val reviews = it.data
            if (it.result.success && reviews != null) view.showReviews(reviews.toList())
            else view.showError(Exception(it.result.message ?: "The request failed"))
        }
    }
}

/** A photo row: the photo's name, its state (or upload state) and the upload progress. */
class PhotoReviewAdapter(private val view: View) : ItemBinder<PhotoReviewResponse> {
    override fun bind(item: PhotoReviewResponse) {
        view.findViewById<TextView>(R.id.photo_title).text = item.typeName
        view.findViewById<TextView>(R.id.photo_status).text = item.status
        view.findViewById<ProgressBar>(R.id.photo_progress).apply {
            visibility = if (item.progressVisible.get() && item.progress in 0..100) View.VISIBLE else View.GONE
            progress = item.progress
        }
    }

    companion object {
        @JvmField
        val HOLDER_FACTORY: ItemFactory<PhotoReviewResponse, PhotoReviewAdapter> = ItemDefinition(R.layout.item_photo_review, ::PhotoReviewAdapter)
    }
}
