package melvivex.user.newtasshi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Caches the icon, title and card views of one recyclerview_item_row, so MenuAdapter can fill and
 * click them without repeating findViewById.
 */
final class MenuViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title;
    CardView card;
    MenuViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.ivImage);
        title = itemView.findViewById(R.id.tvTitle);
        card = itemView.findViewById(R.id.cardview);

    }

}
