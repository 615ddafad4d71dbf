package com.calrevio.nvscopilot8.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrevio.nvscopilot8.GlobalData;
import com.calrevio.nvscopilot8.MainActivity;
import com.calrevio.nvscopilot8.R;
import com.calrevio.nvscopilot8.itemsActionFragment.ItemsActionFragment;

import java.util.List;

/**
 * Builds each menu row in code as a card holding an image and a text, and opens the next screen on
 * click.
 */
public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder> {

    private List<MenuItem> items;
    private Context context;
    private GlobalData gData;

    public MenuItemAdapter(Context context, List<MenuItem> items) {
        this.items = items;
        this.context = context;
        gData = (GlobalData)context.getApplicationContext();
        // Runs once, while the list passed in is usually still empty; later in-place refills of
        // that same list are not handed over again.
        gData.setMenuList(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views use the parent's context, while Glide, toasts and navigation use the context given
        // to the constructor.
        Context context = parent.getContext();

        // Create a horizontal LinearLayout as the main layout
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL); // Center vertically

        // Load and set the image view size of 150x150
        ImageView imageView = new ImageView(context);
        // Sizes are raw pixels, not dp.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(150, 150);
        imageView.setLayoutParams(imageParams);

        // Initialize other TextView
        TextView textView = new TextView(context);
        textView.setTextSize(18); // Set desired text view size
        textView.setTextColor(Color.BLACK);
        textView.setPadding(40, 40, 40, 40); // Set padding for the text view


        // Card container for the RecyclerView item
        CardView cardView = new CardView(context);
        cardView.setCardElevation(8f); // Add some elevation for a card-like effect
        cardView.setRadius(20f);
        cardView.setUseCompatPadding(true);
        cardView.setCardBackgroundColor(Color.WHITE); // Set background color

        // Add some space around the RecyclerView item
        RecyclerView.LayoutParams recyclerParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        recyclerParams.setMargins(32, 32, 32, 0); // Set preferred margins for items of RecyclerView
        cardView.setLayoutParams(recyclerParams);

        // Add the ImageView and TextViews to the horizontal LinearLayout
        horizontalLayout.addView(imageView);
        // The order matters: ViewHolder takes the image from child 0 and the text from child 1.
        horizontalLayout.addView(textView);

        // The card's only child must be this layout, because ViewHolder reads it with
        // getChildAt(0).
        cardView.addView(horizontalLayout);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        // No separator is added, so img_path must fit directly onto the base URL.
        String imageUrl = gData.getUrlStringForImg() + item.img_path;
        holder.textView.setText(items.get(position).description);

        // Load the image using Glide
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.empty24)
                .into(holder.imageView);

        // Set the click listener for the item
        holder.bind(item, v -> {
            // A null clazz throws NullPointerException in a String switch; any value other than
            // "folder" or "file" shows a toast.
            switch(item.clazz) {
                case "folder":
                    callNextBranchFragment(item.id);
                    break;
                case "file":
                    callIaFragment(item.id);
                    break;
                default:
                    Toast.makeText(context,"ERROR:unexpected clazz:"+item.clazz, Toast.LENGTH_LONG).show();
                    break;
            } // end switch
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Depends on the exact view tree built in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public LinearLayout layout; // You can use this LinearLayout if needed

        public ViewHolder(CardView cardView) {
            super(cardView);
            LinearLayout horizontalLayout = (LinearLayout) cardView.getChildAt(0);
            // Retrieve views using getChildAt method
            imageView = (ImageView) horizontalLayout.getChildAt(0);
            textView = (TextView) horizontalLayout.getChildAt(1);
        }

        @SuppressLint("SetTextI18n")
        public void bind(MenuItem item, View.OnClickListener listener) {
            textView.setText(item.description);

            // Set click listener for the item click listener
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Navigation happens only when the constructor context is a MainActivity; otherwise the click
     * does nothing.
     */
    private void callNextBranchFragment(int nextId) {
        // FRAGMENT
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            // The id is passed as a String because WorkFragment reads the "ID" argument with
            // getString.
            Fragment newFragment = WorkFragment.newInstance(""+nextId);

            // Replace the current fragment with the new one
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            // Swaps the fragment in the container with view id 1000.
            transaction.replace(1000, newFragment);
            // Back returns to the list the user clicked from.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void callIaFragment(int nextId) {
        // FRAGMENT
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            Fragment newFragment = ItemsActionFragment.newInstance(nextId);

            // Replace the current fragment with the new one
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(1000, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
