/*
 * Fills the list of ways to earn PC coins, choosing what each row of R.layout.list_item_earn shows
 * from its position rather than from the item at that position. Position 0 offers a video, and
 * position 1 can link to a top-up page. The middle rows are app-install orders from Orders. The
 * closing rows are sharing, two offer walls and, when User.SNG is 1, a VKontakte group link. Order
 * rows check the usage-stats permission, then either reserve the order through Network.takeOrder
 * on a background thread or open OrderActivity directly. Each time an offer-wall row is bound, a
 * new thread checks whether the wall is available, and the click listener is attached back on the
 * UI thread.
 */
package com.pelnelia.pubgan.helpers;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.activity.OrderActivity;
import com.pelnelia.pubgan.activity.fragment.Fragment3;
import com.pelnelia.pubgan.activity.fragment.OtherDialog;
import com.pelnelia.pubgan.order.Order;
import com.pelnelia.pubgan.order.Orders;
import com.offertoro.sdk.sdk.OffersInit;

/**
 * Rows are mapped to positions by arithmetic on the list size, so the fixed rows take slots inside
 * the list that are never shown as orders.
 */
public class EarnListViewAdapter extends ArrayAdapter<Order> {
    /**
     * Order of the row bound most recently, replaced on every getView call, so click handlers look
     * orders up by position instead of reading this field.
     */
    private Order order;
    private Orders orders;
    private Activity activity;
    private Context context;
    /**
     * Result of the latest takeOrder call, written from background threads; each thread copies it
     * to a final local before posting to the UI thread.
     */
    private boolean isAllowed;

    public EarnListViewAdapter(Orders orders, Context context, FragmentActivity activity) {
        // The list returned by orders.getOrders() sets the row count, and getView also uses its
        // size to place the fixed closing rows.
        super(context, R.layout.list_item_earn, orders.getOrders());
        this.orders = orders;
        this.context = context;
        this.activity = activity;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Read for every position, fixed rows included, but used only by the order branch for its
        // texts.
        order = orders.getOrder(position);

        final ViewHolderEarn viewHolder;
        // A view is inflated and its children are looked up only when no recycled row is offered;
        // a recycled row reuses the holder stored in its tag.
        if(convertView == null) {
            viewHolder = new ViewHolderEarn();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.list_item_earn, parent, false);

            viewHolder.txtName = convertView.findViewById(R.id.name);
            viewHolder.txtDescription = convertView.findViewById(R.id.description);
            viewHolder.txtCoins = convertView.findViewById(R.id.count_coins);
            viewHolder.txtRetention = convertView.findViewById(R.id.text_retention);
            viewHolder.buttonEarn = convertView.findViewById(R.id.buttonEarn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderEarn)convertView.getTag();
        }
        // The offer-wall rows below set their listener only once a check answers, so until then the
        // button has none, and a late answer is dropped once the row shows another position.
        viewHolder.position = position;
        viewHolder.buttonEarn.setOnClickListener(null);

        // When true, position 1 becomes the top-up row and orders start at position 2 instead of
        // 1.
        boolean hasTopUpRow = User.PENT == 1 && User.SNG == 1;

        // Assumes the button background is a StateListDrawable whose child at index 1 is a
        // GradientDrawable. Any other background throws ClassCastException here on every bind.
        // mutate() keeps the stroke off the bet buttons, which share this background.
        StateListDrawable drawable = (StateListDrawable)viewHolder.buttonEarn.getBackground().mutate();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)drawable.getConstantState();
        GradientDrawable gradientDrawableUnChecked = (GradientDrawable)dcs.getChildren()[1];
        // Paints a 2-pixel orange stroke on that child drawable on every bind, whatever the row
        // type.
        gradientDrawableUnChecked.setStroke(2, ContextCompat.getColor(context, R.color.colorOrange));

        if(position == 0) {
            viewHolder.txtName.setText(context.getResources().getString(R.string.video));
            viewHolder.txtDescription.setText(context.getResources().getString(R.string.video_description));

            viewHolder.txtCoins.setText("1 PC");
            viewHolder.txtRetention.setVisibility(View.GONE);

            viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            viewHolder.buttonEarn.setText(context.getResources().getString(R.string.watch_video));
            viewHolder.buttonEarn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Network.watchAd runs inside the click handler; only when it returns true is
                    // the video shown through MainActivity.tapjoyHelper, otherwise a toast reports
                    // that no video is available.
                    if(Network.watchAd(User.ID, true))
                        MainActivity.tapjoyHelper.showTapjoyVideo();
                    else
                        Toast.makeText(context, context.getResources().getString(R.string.video_is_not_today), Toast.LENGTH_SHORT).show();
                }
            });
        } else if(position == 1 && hasTopUpRow) {
            viewHolder.txtName.setText("Пополнить баланс");
            viewHolder.txtDescription.setText("Самый легкий способ получить PC - купить их на нашем сайте!");

            viewHolder.txtCoins.setText("\u221E PC");
            viewHolder.txtRetention.setVisibility(View.GONE);

            viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            viewHolder.buttonEarn.setText("Открыть");
            viewHolder.buttonEarn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the top-up page with an ACTION_VIEW intent, leaving the choice of app
                    // to the system.
                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/topup.html"));
                    activity.startActivity(openLinkIntent);
                }
            });
        } else if(position > (hasTopUpRow ? 1 : 0) && position < orders.getOrders().size() - (User.SNG + 3)) {

            viewHolder.txtName.setText(String.format(context.getResources().getString(R.string.complete_task), order.getId()));
            viewHolder.txtDescription.setText(order.getDescription(activity));

            // Total reward is the install cost plus the per-day retention cost times the retention
            // days: install 5, retention cost 2 and 3 days show "11 PC".
            viewHolder.txtCoins.setText(String.format("%s PC", Integer.toString(order.getCostInstall() + order.getCostRetention() * order.getRetention())));
            viewHolder.buttonEarn.setText(order.isContinue() ? context.getResources().getString(R.string.continue_task) :
                    context.getResources().getString(R.string.start_task));
            viewHolder.buttonEarn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Checks the permission at click time, not at bind time, so a permission
                    // granted after the list was drawn takes effect on the next tap.
                    if(hasPermission()) {
                        // An order not yet taken is reserved on the server first. An order already
                        // marked continue skips the server and opens OrderActivity at once.
                        if (!orders.getOrder(position).isContinue()) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The network call runs on this new thread, so the UI thread
                                    // is not blocked while the server answers.
                                    isAllowed = Network.takeOrder(User.ID, orders.getOrder(position).getId());

                                    if(isAllowed) {
                                        // Marking the order as continue makes the next tap take
                                        // the direct branch below; Fragment3.handler then receives
                                        // an empty message 0.
                                        orders.getOrder(position).setContinue();
                                        Fragment3.handler.sendEmptyMessage(0);
                                    }
                                    // The answer is handled on the UI thread, so the click returns
                                    // at once instead of waiting for the server.
                                    final boolean allowed = isAllowed;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(allowed) {
                                                // Costs and the current retention day travel as
                                                // strings made by Integer.toString. These extras
                                                // repeat those of the direct branch below, so any
                                                // change must be made in both.
                                                Intent intent = new Intent(activity, OrderActivity.class);
                                                intent.putExtra("description", orders.getOrder(position).getDescription(activity));
                                                intent.putExtra("orderId", orders.getOrder(position).getId());
                                                intent.putExtra("package", orders.getOrder(position).getPackageName());
                                                intent.putExtra("iconLink", orders.getOrder(position).getIconLink());
                                                intent.putExtra("title", orders.getOrder(position).getTitle());
                                                intent.putExtra("userRetention", Integer.toString(orders.getOrder(position).getRetentionCurrentDay()));
                                                intent.putExtra("installCost", Integer.toString(orders.getOrder(position).getCostInstall()));
                                                intent.putExtra("retentionCost", Integer.toString(orders.getOrder(position).getCostRetention()));
                                                intent.putExtra("key", orders.getOrder(position).getKey());
                                                intent.putExtra("link", orders.getOrder(position).getLink());

                                                activity.startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "Что-то пошло не так", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });

                            thread.start();
                        } else {
                            // Same extras as the reserved branch above; both must stay in step.
                            Intent intent = new Intent(activity, OrderActivity.class);
                            intent.putExtra("description", orders.getOrder(position).getDescription(activity));
                            intent.putExtra("orderId", orders.getOrder(position).getId());
                            intent.putExtra("package", orders.getOrder(position).getPackageName());
                            intent.putExtra("iconLink", orders.getOrder(position).getIconLink());
                            intent.putExtra("title", orders.getOrder(position).getTitle());
                            intent.putExtra("userRetention", Integer.toString(orders.getOrder(position).getRetentionCurrentDay()));
                            intent.putExtra("installCost", Integer.toString(orders.getOrder(position).getCostInstall()));
                            intent.putExtra("retentionCost", Integer.toString(orders.getOrder(position).getCostRetention()));
                            intent.putExtra("key", orders.getOrder(position).getKey());
                            intent.putExtra("link", orders.getOrder(position).getLink());

                            activity.startActivity(intent);
                        }
                    } else {
                        showPermissionDialog();
                    }
                }
            });

            // A next time of zero hides the retention text and shows the button. Any other value
            // hides the button and shows the text from getNextCome instead.
            if(orders.getOrder(position).getNextTime() == 0) {
                viewHolder.txtRetention.setVisibility(View.GONE);
                viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buttonEarn.setVisibility(View.GONE);
                viewHolder.txtRetention.setVisibility(View.VISIBLE);
                viewHolder.txtRetention.setText(orders.getOrder(position).getNextCome(context));
            }
        } else if(position == orders.getOrders().size() - (User.SNG + 3)) {
            viewHolder.txtName.setText(context.getResources().getString(R.string.share));
            viewHolder.txtDescription.setText(context.getResources().getString(R.string.share_description));

            viewHolder.txtCoins.setText("10 PC");
            viewHolder.txtRetention.setVisibility(View.GONE);

            viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            viewHolder.buttonEarn.setText(context.getResources().getString(R.string.share));
            viewHolder.buttonEarn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    share();
                }
            });
        } else if(position == orders.getOrders().size() - (User.SNG + 2)) {
            viewHolder.txtName.setText(context.getResources().getString(R.string.task_tapjoy));
            viewHolder.txtDescription.setText(context.getResources().getString(R.string.task_tapjoy_description));

            viewHolder.txtCoins.setText("\u221E PC");
            viewHolder.txtRetention.setVisibility(View.GONE);

            viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            viewHolder.buttonEarn.setText(context.getResources().getString(R.string.show_task));

            final ViewHolderEarn earn = viewHolder;

            // The availability check runs off the main thread. The click listener is attached on
            // the UI thread only after it returns, with the answer fixed into the listener, while
            // the row still shows this position.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean tapjoy = Network.isTapjoyHere();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the row was recycled meanwhile, say to position 3 while this
                            // check was for position 7, its holder reads 3 and the answer is
                            // dropped, so this listener never reaches another row.
                            if (earn.position != position) return;
                            earn.buttonEarn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(tapjoy)
                                        MainActivity.tapjoyHelper.showTapjoy();
                                    else
                                        Toast.makeText(activity.getApplicationContext(), "Don't available", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });

            thread.start();

        } else if(position == orders.getOrders().size() - (User.SNG + 1)) {
            viewHolder.txtName.setText(context.getResources().getString(R.string.task_offertoro));
            viewHolder.txtDescription.setText(context.getResources().getString(R.string.task_offertoro_description));

            viewHolder.txtCoins.setText("\u221E PC");
            viewHolder.txtRetention.setVisibility(View.GONE);

            viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            viewHolder.buttonEarn.setText(context.getResources().getString(R.string.show_task));
            final ViewHolderEarn earn = viewHolder;

            // Same pattern as the row above, using Network.isOfertoroHere. The holder check in the
            // posted runnable drops the answer if the row was rebound.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ofertoro = Network.isOfertoroHere();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earn.position != position) return;
                            earn.buttonEarn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(ofertoro)
                                        OffersInit.getInstance().showOfferWall(activity);
                                    else
                                        Toast.makeText(activity.getApplicationContext(), "Don't available", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });

            thread.start();
        } else if(position == orders.getOrders().size() - 1 && User.SNG == 1) {
            viewHolder.txtName.setText("Группа ВКонтакте");
            viewHolder.txtDescription.setText("Еще больше вещей и PC ты найдешь в нашей группе ВКонтакте. " +
                    "Подписывайся и участвуй в еженедельных розыгрышах!");

            viewHolder.txtCoins.setText("\u221E PC");
            viewHolder.txtRetention.setVisibility(View.GONE);

            viewHolder.buttonEarn.setVisibility(View.VISIBLE);
            viewHolder.buttonEarn.setText("Открыть");
            viewHolder.buttonEarn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the group page through ACTION_VIEW, the same way as the top-up row.
                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/examplegroup"));
                    activity.startActivity(openLinkIntent);
                }
            });
        }

        return convertView;
    }

    /**
     * Builds an OtherDialog explaining the usage-stats permission. The isLostPermission flag and
     * the activity handed over through addActivity are read by OtherDialog itself.
     */
    private void showPermissionDialog() {
        OtherDialog otherDialog = new OtherDialog();
        Bundle bundle = new Bundle();
        bundle.putString("body", activity.getResources().getString(R.string.usage_state_permission_text));
        bundle.putString("title", activity.getResources().getString(R.string.permission));
        bundle.putBoolean("isLostPermission", true);
        otherDialog.setArguments(bundle);
        otherDialog.addActivity(activity);
        // The cast holds because the constructor accepts only a FragmentActivity for this field.
        otherDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "permission");

    }

    /**
     * Reads the GET_USAGE_STATS app-op for this app's own uid and package; checkOpNoThrow returns
     * a mode instead of throwing when the op is denied.
     */
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getContext().getPackageName());
        // Only MODE_ALLOWED counts as granted; ignored, errored and default modes all lead to the
        // permission dialog.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    private void share() {
        try {
            //Share photo and text
            Uri imageUri = null;
            try {
                // insertImage returns null when the image cannot be stored. Uri.parse then throws
                // NullPointerException, which leaves imageUri null, so the share goes ahead with
                // the text alone.
                imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeResource(context.getResources(), R.drawable.rekla1), null, null));
            } catch(NullPointerException ignored) {
            }

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, "");
            // The share text is the share_text template filled with the user's referral code.
            share.putExtra(Intent.EXTRA_TEXT, String.format(context.getResources().getString(R.string.share_text), User.REF_CODE));
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            // A chooser lets the user pick the target app; any exception while building or
            // starting it ends in the share_trouble toast instead.
            activity.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));

        } catch(Exception e) {
            //if something goes wrong
            Toast.makeText(context, context.getResources().getString(R.string.share_trouble), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById. It also keeps the last
     * bound position for the offer-wall callbacks to compare against.
     */
    private static class ViewHolderEarn {
        TextView txtName;
        TextView txtDescription;
        TextView txtCoins;
        TextView txtRetention;
        Button buttonEarn;
        /**
         * Set on every bind before anything else, so a background answer can tell whether its row
         * still shows the position it was started for.
         */
        int position;
    }
}
