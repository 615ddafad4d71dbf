/*
 * Renders action objects as cards: a caption and image on top, and below them a one-column grid
 * with one button per action. The view type is the number of buttons, so a card is built with the
 * right button count and is reused only for items with that same count. onBindViewHolder fills the
 * button captions and tags each button with a colon-joined string. A click reads that tag, asks
 * for confirmation if needed, and sends an execute_command request through ApiConnect. A non-null
 * result opens DetailsFragment with the returned text. context and gData are set in
 * onCreateViewHolder, so binding and clicks rely on a holder having been created first.
 */
package com.calrevio.nvscopilot8.itemsActionFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrevio.nvscopilot8.ApiConnect;
import com.calrevio.nvscopilot8.GlobalData;
import com.calrevio.nvscopilot8.MainActivity;
import com.calrevio.nvscopilot8.R;
import com.calrevio.nvscopilot8.details.DetailsFragment;

import java.util.List;

public class IaAdapter extends RecyclerView.Adapter<IaAdapter.IAViewHolder> {

    /**
     * Set in onCreateViewHolder, not in the constructor.
     */
    private GlobalData gData;
    private final List<IaObject> items;

    /**
     * Taken from the RecyclerView's context. It is used for Glide, for dialogs, and for the
     * MainActivity check before opening details.
     */
    private Context context;

    /**
     * Shared by the card corners and the button background corners.
     */
    private float roundRadius = 30.0f;
    private int commonMargin = 32;

    /**
     * Keeps the caller's list, which the fragment refills in place.
     */
    public IaAdapter(List<IaObject> items) {
        this.items = items;
    }

    @Override
    public IAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        gData = (GlobalData)context.getApplicationContext();

        // Card with rounded corners for the RecyclerView item
        CardView cardView = new CardView(context);
        cardView.setCardElevation(15f); // Add some elevation for shadow
        cardView.setRadius(roundRadius);
        cardView.setUseCompatPadding(true);
        cardView.setCardBackgroundColor(Color.parseColor("#F9F9F9")); // Overwrite background color

        // Add some space around the RecyclerView item
        RecyclerView.LayoutParams recyclerParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        // The same LayoutParams object is also set on every button below, so each button gets
        // these 32-pixel margins too.
        recyclerParams.setMargins(commonMargin, commonMargin, commonMargin, commonMargin); // Set preferred margins for items of RecyclerView
        cardView.setLayoutParams(recyclerParams);

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        /////////////////////////////////////////////////////////////////////////////////
        ///                   LINE 1                                                  ///
        /////////////////////////////////////////////////////////////////////////////////
        LinearLayout line1Layout = new LinearLayout(context);
        line1Layout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        int imageSize = 150;
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(imageParams);

        // Initialize other TextView
        TextView textView = new TextView(context);
        textView.setTextSize(24); // Set desired text view size
        textView.setTextColor(Color.BLACK);
        textView.setPadding(40, 40, 40, 40); // Set padding for the text view
        textView.setBackgroundColor(Color.parseColor("#F9F9F9"));

        line1Layout.addView(imageView);
        line1Layout.addView(textView);
        rootLayout.addView(line1Layout);

        /////////////////////////////////////////////////////////////////////////////////
        ///                   LINE 2                                                  ///
        /////////////////////////////////////////////////////////////////////////////////
        GridLayout gridLayout = new GridLayout(context);
        // With a single column the buttons stack vertically.
        gridLayout.setUseDefaultMargins(true);
        gridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        gridLayout.setRowOrderPreserved(false);
        gridLayout.setColumnCount(1);

        // One drawable instance is set as the background of every button in this card.
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(gData.buttonColor);
        shape.setCornerRadius(roundRadius);
        shape.setPadding(10, 10, 10, 10);

        // Create buttons inside gridLayout
        // Built from an item with as many buttons as this view type (see getItemViewType).
        IaObject obj = items.get(0);
        for (IaObject item : items) if (item.buttons.size() == viewType) obj = item;
        for (IaObjectButton btn : obj.buttons) {
            Button actionButton = new Button(context);
            // These captions are only placeholders; onBindViewHolder overwrites them for the bound
            // item.
            actionButton.setText(btn.caption);
            actionButton.setId(View.generateViewId());
            actionButton.setTextColor(Color.BLACK);
            actionButton.setBackground(shape);
            actionButton.setLayoutParams(recyclerParams);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the one set by the latest bind, so a click always acts on the
                    // item currently shown in this card.
                    String complexId = view.getTag().toString();

                    // The confirm flag travels as text in the tag, so the button's int value 1
                    // becomes "1" here.
                    boolean is_confirm = gData.getComplexIdPart(complexId, "is_confirm").equals("1");

                    if (is_confirm) {
                        showConfirmationDialog(complexId);
                    } else {
                        sendCommand(complexId);
                    }
                }
            });

            gridLayout.addView(actionButton);
        }
        rootLayout.addView(gridLayout);

        cardView.addView(rootLayout);

        return new IAViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(IAViewHolder holder, int position) {
        IaObject item = items.get(position);

        holder.textView.setText(item.caption);

        // The image URL is the image base from GlobalData followed by the item's imgSrc.
        String imageUrl = gData.getUrlStringForImg()+item.imgSrc;
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.empty24)
                .into(holder.imageView);

        // Walks over the buttons created for this item's view type and fills them from this item.
        int counter = holder.buttonsLayout.getChildCount();
        for (int i=0; i<counter; i++) {
            Button btn = (Button) holder.buttonsLayout.getChildAt(i);
            IaObjectButton iaBtn = item.buttons.get(i);
            btn.setText(iaBtn.caption);

            // For complexId "obj7", caption "Lamp", button "Off", action "off" and isConfirm 1,
            // the tag is "obj7:ianame:Lamp:caption:Off:action:off:is_confirm:1". The click handler
            // and the dialog look up parts of it by these key names through getComplexIdPart.
            String buffer = "";
            buffer += item.complexId;
            buffer += ":" + "ianame" + ":" + item.caption;
            buffer += ":" + "caption" + ":" + iaBtn.caption;
            buffer += ":" + "action" + ":" + iaBtn.action;
            buffer += ":" + "is_confirm" + ":" + iaBtn.isConfirm;

            btn.setTag(buffer);
        }
    }

    // Items with different numbers of buttons need cards with different numbers of buttons.
    @Override
    public int getItemViewType(int position) {
        // An item with 3 buttons gets view type 3. onCreateViewHolder receives that value and
        // builds a card with 3 buttons.
        return items.get(position).buttons.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The message is the button caption, then the object name, then " ?", for example "Off Lamp
     * ?".
     */
    private void showConfirmationDialog( String complexId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String caption = gData.getComplexIdPart(complexId, "caption");
        String ianame = gData.getComplexIdPart(complexId, "ianame");
        String message = caption;
        message += " " + ianame;
        message += " ?";

        builder.setTitle("Confirmation");
        builder.setMessage(message);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only "Yes" sends the command; "No" just closes the dialog.
                sendCommand(complexId);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendCommand(String complexId) {
        ApiConnect apiConnect = new ApiConnect(context);
        // The whole tag is sent as complex_id after passing through getSafeUrlCoding.
        String params = "&func=execute_command&complex_id=" + gData.getSafeUrlCoding(complexId);

        apiConnect.fetchDataAsync(params, result -> {
            // A null result counts as a connection error.
            if (result != null) {
                callDetailsFragment(result);
            } else {
                Toast.makeText(context, "ERROR connection", Toast.LENGTH_LONG).show();
            }
        });
    } // end method

    /**
     * Finds its views by child position, in the order onCreateViewHolder adds them; changing that
     * order breaks these casts.
     */
    public static class IAViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        GridLayout buttonsLayout;


        public IAViewHolder(CardView cardView) {
            super(cardView);

            LinearLayout rootLayout = (LinearLayout) cardView.getChildAt(0);

            LinearLayout line1Layout = (LinearLayout) rootLayout.getChildAt(0);
            buttonsLayout = (GridLayout) rootLayout.getChildAt(1);

            imageView = (ImageView) line1Layout.getChildAt(0);
            textView = (TextView) line1Layout.getChildAt(1);
        }
    }

    /**
     * Does nothing unless the context is a MainActivity.
     */
    private void callDetailsFragment(String htmlContent) {
        // FRAGMENT
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            Fragment newFragment = DetailsFragment.newInstance(htmlContent);

            // Replace the current fragment with the new one
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            // Puts the details screen into the view with id 1000, the same container the menu
            // screens use, and adds the change to the back stack so Back returns to this list.
            transaction.replace(1000, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

}
