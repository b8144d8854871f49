/*
 * Feeds a RecyclerView of menu cards from a list of MenuItem; each card is inflated from
 * recyclerview_item_row into a MenuViewHolder showing the item's icon and title. Tapping a card
 * compares its title, ignoring case, against fixed labels and starts the matching Activity from
 * the stored context. A title that matches no label does nothing on tap.
 */
package melvivex.user.newtasshi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class MenuAdapter extends RecyclerView.Adapter {
    List<MenuItem> items;
    Context context;

    /**
     * The stored context starts every activity; a non-Activity context would need
     * FLAG_ACTIVITY_NEW_TASK, which these intents do not set.
     */
    MenuAdapter(Context context, List<MenuItem> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever returns a MenuViewHolder.
        final MenuViewHolder holders = (MenuViewHolder) holder;

        holders.icon.setImageResource(items.get(position).iconRes);
        holders.title.setText(items.get(position).title);
        // The listener captures this bind's position and reads the title at click time by that
        // index, replacing any listener left from an earlier bind.
        holders.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = items.get(position).title;
                // The checks are separate ifs, but the labels differ from each other even ignoring
                // case, so at most one activity starts per tap.
                if(message.equalsIgnoreCase("register agent")){

                    Intent intent = new Intent(context, Reg2.class);
                    context.startActivity(intent);

                }

                if(message.equalsIgnoreCase("Electricity Bills")){

                    Intent intent = new Intent(context, BillerDetails.class);
                    context.startActivity(intent);
                }

                if(message.equalsIgnoreCase("Manage Wallet")){

                    Intent intent = new Intent(context, Managewallet.class);
                    context.startActivity(intent);
                }


                if(message.equalsIgnoreCase("Settings/Help")){

                    Intent intent = new Intent(context, SettingsHome.class);
                    context.startActivity(intent);
                }

                if(message.equalsIgnoreCase("Transfer Money")){

                    Intent intent = new Intent(context, BankDetails.class);
                    context.startActivity(intent);
                }
                if(message.equalsIgnoreCase("Data Bundles")){

                    Intent intent = new Intent(context, DataDetails.class);
                    context.startActivity(intent);
                }
                if(message.equalsIgnoreCase("Cable Tv")){

                    Intent intent = new Intent(context, CableTv.class);
                    context.startActivity(intent);
                }

                if(message.equalsIgnoreCase("Airtime")){

                    Intent intent = new Intent(context, AirtimeDetails.class);
                    context.startActivity(intent);
                }

                if(message.equalsIgnoreCase("Account History")){

                    Intent intent = new Intent(context, TransactionStatus2.class);
                    context.startActivity(intent);
                }




            }
        });


}

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row gets its layout params.
        View v = inflater.inflate(R.layout.recyclerview_item_row, parent, false);

        return new MenuViewHolder(v);

    }
}
