/*
 * Lets the driver rate the client of one order and sends that rating with an "OrderReview"
 * request. The order id comes from the launch intent, or from saved state after recreation; a zero
 * id shows an error and closes the screen. The send listener reads the radio group and the checked
 * key boxes through getRatingChoice, requires a picked rating and a comment for a bad rating, then
 * locks the screen through setBusy(false) and sends. An empty successful reply hands result code
 * 106, with the rating, back to the caller that used launch.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priravik.R;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.network.api.client.requests.base.BaseRequest;
import com.priravik.driver.presentation.common.MessageHelper;
import com.priravik.driver.util.listeners.text.TrackingTextWatcher;

import java.util.HashMap;
import java.util.Map;

public class RateClientActivity extends ProgressBaseActivity
{
	private long orderId;

	private Button sendButton;
	private EditText commentField;
	
	@Override
	protected void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		// A missing intent or a missing "order" extra leaves orderId at 0, which isOrderMissing
		// treats as having no order.
		if (savedState == null)
		{
			Intent data = getIntent();
			if (data != null)
				orderId = data.getLongExtra("order", 0);
		}
		else
		{
			orderId = savedState.getLong("order", 0);
		}
		
		if (isOrderMissing())
		{
			MessageHelper.showMessage(this, R.string.InvalidOrderTryAgain, false);
			// No layout is set on this path, and onPostCreate skips binding views when the order
			// is missing.
			finish();
		}
		else
		{
			setContentLayout(R.layout.rate_client);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The id is saved so that a recreated screen keeps its order even without the intent.
		outState.putLong("order", orderId);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		sendButton = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		// Views are bound only when the user is authorized and an order is present; otherwise
		// sendButton and commentField stay null, which setBusy and the submit listener check for.
		if (isAuthorized && !isOrderMissing())
		{
			if (toolbarController != null)
			{
				toolbarController.setSubtitle(R.string.DoRateClient);
			}

			sendButton = (Button) findViewById(R.id.send);
			
			commentField = (EditText) findViewById(R.id.comment_rate);
			commentField.addTextChangedListener(new TrackingTextWatcher("\u0441ComOCom"));
			
			sendButton.setOnClickListener(new SubmitClickListener());
			
			ViewHelper.applyStyle(sendButton);
		}
	}

	private boolean isOrderMissing() 
	{
		return orderId == 0;
	}

	@Override
	protected void setBusy(boolean yes)
	{
		// The argument goes to sendButton.setEnabled unchanged and to showProgress negated.
		// setBusy(false) shows progress and disables the button; setBusy(true) hides progress and
		// re-enables it.
		super.setBusy(yes);
		showProgress(!yes);
		if (sendButton != null) sendButton.setEnabled(yes);
	}

	private class SubmitClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if (isOrderMissing() == false)
			{
				RatingChoice choice = getRatingChoice();
				
				// The rating is -1 when no radio button is checked, so this test rejects an
				// unpicked rating.
				if (choice.rating >= 0)
				{
					String comment = commentField != null ? commentField.getText().toString() : "";
					
					// A comment is required only when the rating is 0; a good rating can be sent
					// with an empty comment.
					if (TextUtils.isEmpty(comment) && choice.commentRequired)
					{
						MessageHelper.showMessage(RateClientActivity.this, R.string.EnterComment, false);
					}
					else
					{
						setBusy(false);
						executeRequest(new ReviewRequest(String.valueOf(orderId), choice.rating, choice.keys, comment));						
					}
				}
				else
				{
					MessageHelper.showMessage(RateClientActivity.this, R.string.SpecifyRating, false);
				}
				
			    // The event is logged on every tap while an order is present, even when validation
			    // stops the send.
			    Analytics.getInstance().logEvent("bReady");
			}
		}
	}

	private class ReviewRequest extends BaseRequest<String>
	{
		private String orderId;
		private int rating;
		private String keys;
		private String comment;

		ReviewRequest(String orderId, int rating, String keys, String comment)
		{
			super("OrderReview");
			
			this.orderId = orderId;
			this.rating = rating;
			this.keys = keys;
			this.comment = comment;
		}

		@Override
		public Map<String, String> getParams()
		{
			// "like" carries 1 or 0; empty keys or comment are left out of the map rather than
			// sent as empty strings.
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);
			map.put("like", String.valueOf(rating));
			if (TextUtils.isEmpty(keys) == false) map.put("keys", keys);
			if (TextUtils.isEmpty(comment) == false) map.put("comment", comment);
			return map;
		}

		@Override
		public void onResult(String result, RequestResult requestResult)
		{
			if (isDestroyed) return;
			
			// Every answer re-enables the button and hides progress, so a failed send can be
			// retried.
			setBusy(true);
			if (requestResult.success)
			{
				// Only an empty body counts as saved. Non-empty text on success is shown as a
				// message, and the screen stays open.
				if (TextUtils.isEmpty(result))
				{
					MessageHelper.showMessage(RateClientActivity.this, R.string.RatingIsSaved, false);
	                Intent intent = new Intent().putExtra("rate_client_review", rating);
	                setResult(106, intent);
					finish();
				}
				else
				{
					MessageHelper.showTextMessage(RateClientActivity.this, result, false);					
				}
			}
			else
			{
				handleError(requestResult);
			}
		}
	}
	
	public static void launch(Context context, long orderId)
	{
		// The context is cast to Activity so it can be started for a result with request code 208;
		// callers must pass an Activity.
		Intent intent = new Intent(context, RateClientActivity.class);
		intent.putExtra("order", orderId);
		((Activity)context).startActivityForResult(intent, 208);
	}
	

	/** The driver's rating: 1 good, 0 bad, -1 none picked; the picked keys; a bad one asks for a comment. */
	private static class RatingChoice
	{
		final int rating;
		final String keys;
		final boolean commentRequired;

		RatingChoice(int rating, String keys, boolean commentRequired)
		{
			this.rating = rating;
			this.keys = keys;
			this.commentRequired = commentRequired;
		}
	}

	/** Reads the rating buttons and the checked keys (their tags, comma-separated). */
	private RatingChoice getRatingChoice()
	{
		android.widget.RadioGroup group = (android.widget.RadioGroup) findViewById(R.id.rating);
		int checked = group.getCheckedRadioButtonId();
		// For example, rate_good checked gives 1, rate_bad gives 0, and no checked button gives
		// -1.
		int rating = checked == R.id.rate_good ? 1 : checked == R.id.rate_bad ? 0 : -1;
		StringBuilder keys = new StringBuilder();
		android.view.ViewGroup keyViews = (android.view.ViewGroup) findViewById(R.id.rate_keys);
		for (int i = 0; i < keyViews.getChildCount(); i++)
		{
			android.widget.CheckBox key = (android.widget.CheckBox) keyViews.getChildAt(i);
			// Every child of rate_keys is cast to CheckBox. A comma is added only before tags
			// after the first, so checked boxes tagged a and c give "a,c".
			if (key.isChecked()) keys.append(keys.length() == 0 ? "" : ",").append(key.getTag());
		}
		return new RatingChoice(rating, keys.toString(), rating == 0);
	}
}
