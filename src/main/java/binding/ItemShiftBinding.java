package binding;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

import buyshift.R;

/** The views of a shift's row (layout item_shift). */
public final class ItemShiftBinding {
    public final View root;
    public final MaterialTextView tvHeader;
    public final MaterialTextView tvTitle;
    public final MaterialTextView tvSubTitle;
    public final MaterialTextView tvDescription;
    public final MaterialTextView tvPrice;
    public final View bAction;

    private ItemShiftBinding(View root) {
        this.root = root;
        tvHeader = root.findViewById(R.id.tvHeader);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvSubTitle = root.findViewById(R.id.tvSubTitle);
        tvDescription = root.findViewById(R.id.tvDescription);
        tvPrice = root.findViewById(R.id.tvPrice);
        bAction = root.findViewById(R.id.bAction);
    }

    public static ItemShiftBinding bind(View view) {
        return new ItemShiftBinding(view);
    }
}
