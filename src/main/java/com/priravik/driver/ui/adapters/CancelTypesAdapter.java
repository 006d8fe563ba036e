/*
 * Selection and comment live on the CancelReason objects themselves. Binding reads isSelected and
 * getComment, and each holder's text watcher writes typed text back to the reason it was last
 * bound to. The adapter never changes the selection: it only reports the tapped reason to the
 * listener, and a new selection shows only once the rows are rebound.
 */
package com.priravik.driver.ui.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.driver.R;
import com.priravik.driver.model.CancelReason;
import com.priravik.driver.ui.interfaces.CancelActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The cancel reasons, one a row: picking one tells the listener; the picked reason shows a
 * comment field when it asks for one ("done" sends), and an "edit options" button when it allows.
 */
public class CancelTypesAdapter extends RecyclerView.Adapter<CancelTypesAdapter.Holder> {

    public interface CancelTypeListener {
        void onCancelTypeSelected(CancelReason cancelType);
    }

    private final List<CancelReason> reasons = new ArrayList<>();
    private final CancelTypeListener listener;
    private final View.OnClickListener editOptionsListener;

    public CancelTypesAdapter(CancelTypeListener listener, View.OnClickListener editOptionsListener) {
        this.listener = listener;
        this.editOptionsListener = editOptionsListener;
    }

    public void setReasons(List<CancelReason> list) {
        reasons.clear();
        // The reasons are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the rows until setReasons is called again.
        reasons.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancel_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CancelReason reason = reasons.get(position);
        // The holder remembers its reason so that its watcher, created once per holder, writes to
        // whichever reason the recycled row now shows.
        holder.reason = reason;
        holder.title.setText(reason.title);
        holder.title.setChecked(reason.isSelected());
        holder.title.setOnClickListener(v -> listener.onCancelTypeSelected(reason));
        boolean comment = reason.isSelected() && reason.isCommentRequired();
        holder.comment.setVisibility(comment ? View.VISIBLE : View.GONE);
        // Text is set only when it differs, because setText fires the watcher and moves the cursor
        // while the driver is typing. The watcher then writes the same text back to the reason.
        if (comment && !reason.getComment().equals(holder.comment.getText().toString())) {
            holder.comment.setText(reason.getComment());
        }
        holder.editOptions.setVisibility(reason.isSelected() && reason.editOptions ? View.VISIBLE : View.GONE);
        holder.editOptions.setOnClickListener(editOptionsListener);
    }

    class Holder extends RecyclerView.ViewHolder {
        final RadioButton title;
        final EditText comment;
        final View editOptions;
        CancelReason reason;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.reason_title);
            comment = view.findViewById(R.id.reason_comment);
            editOptions = view.findViewById(R.id.reason_edit_options);
            comment.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) {
                    // Only a selected reason takes the text, so text left in a recycled or hidden
                    // field does not overwrite an unselected reason's comment.
                    if (reason != null && reason.isSelected()) reason.setComment(s.toString());
                }
            });
            comment.setOnEditorActionListener((v, actionId, event) -> {
                // Done starts the cancel only when the listener also implements
                // CancelActionListener. Otherwise the action is returned unhandled to the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE && listener instanceof CancelActionListener) {
                    ((CancelActionListener) listener).onCancelClicked();
                    return true;
                }
                return false;
            });
        }
    }
}
