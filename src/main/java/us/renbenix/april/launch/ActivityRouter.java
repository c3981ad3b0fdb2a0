/*
 * Static launch helpers for the module screens. Plain variants start the activity; ForResult
 * variants copy an optional Bundle into the intent and start it with a request code.
 * openHepingFromUri reads a link Uri's query to choose IntentManager.navigationType before
 * launching, using checkActivityTopic to compare the link's topic with the one built into the app.
 */
package us.renbenix.april.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import us.renbenix.april.module.HepingActivity;
import us.renbenix.april.module.LayoutActivity;
import us.renbenix.april.module.PosterActivity;
import us.renbenix.april.module.SpliceActivity;
import us.renbenix.april.module.common.intent.IntentManager;

public class ActivityRouter {
    public static void openLayout(Context context) {
        Intent intent = new Intent(context, LayoutActivity.class);
        context.startActivity(intent);
    }

    public static void openLayoutForResult(Activity activity, Bundle req, int requestCode) {
        Intent intent = new Intent(activity, LayoutActivity.class);
        if (req != null) {
            intent.putExtras(req);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPoster(Context context, int processKey) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("process_key", processKey);
        context.startActivity(intent);
    }

    public static void openPosterForResult(Activity activity, Bundle req, int requestCode) {
        Intent intent = new Intent(activity, PosterActivity.class);
        if (req != null) {
            intent.putExtras(req);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSplice(Context context) {
        Intent intent = new Intent(context, SpliceActivity.class);
        context.startActivity(intent);
    }

    public static void openSpliceForResult(Activity activity, Bundle req, int requestCode) {
        Intent intent = new Intent(activity, SpliceActivity.class);
        if (req != null) {
            intent.putExtras(req);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * navigationType is a static field, so it is reset to Normal here to keep a mode set by an
     * earlier link from applying to this launch.
     */
    public static void openHeping(Context context) {
        IntentManager.navigationType = IntentManager.NavigationType.Normal;
        Intent intent = new Intent(context, HepingActivity.class);
        context.startActivity(intent);
    }

    /**
     * req must carry a data Uri. An artworkkey that is present, non-empty and paired with a
     * matching topic gives WebHepingJoin plus the artwork and template extras; an empty key or a
     * wrong topic gives WebHepingInvite; an invite parameter always gives WebHepingInvite, running
     * the check only for its toast; anything else gives Normal.
     */
    public static void openHepingFromUri(Activity activity, Intent req, int requestCode) {
        Uri uri = req.getData();
        Intent intent = new Intent(activity, HepingActivity.class);
        if (uri.getQueryParameterNames().contains("artworkkey")) {
            String artworkKey = uri.getQueryParameter("artworkkey");
            //参加合图，并指定关联里一个作品
            if (!TextUtils.isEmpty(artworkKey)) {
                //先判断活动id和话题是否有效（与本地活动id一致）
                if (checkActivityTopic(activity, uri)) {
                    IntentManager.navigationType = IntentManager.NavigationType.WebHepingJoin;
                    intent.putExtra("artworkkey", artworkKey);
                    // templateid is passed even when the link lacks it, in which case the extra is
                    // null.
                    intent.putExtra("templateid", uri.getQueryParameter("templateid"));
                } else {
                    IntentManager.navigationType = IntentManager.NavigationType.WebHepingInvite;
                }

            } else {
                IntentManager.navigationType = IntentManager.NavigationType.WebHepingInvite;
            }

        } else if(uri.getQueryParameterNames().contains("invite")) {

            //先判断活动id和话题是否有效
            checkActivityTopic(activity, uri);

            IntentManager.navigationType = IntentManager.NavigationType.WebHepingInvite;

        } else {
            IntentManager.navigationType = IntentManager.NavigationType.Normal;
        }
        // The incoming extras are added after the artwork extras, so same-named keys from req
        // overwrite them.
        intent.setData(req.getData());
        if (req.getExtras() != null) {
            intent.putExtras(req.getExtras());
        }
        activity.startActivityForResult(intent, requestCode);
    }
    //判断话题是否合法
    private static boolean checkActivityTopic(Context context, Uri uri) {

        // The local pair splits to id 1 and key "214".
        String localIdAndKey = "1-214";
        String[] localLists = localIdAndKey.split("-");
        int localId = Integer.parseInt(localLists[0]);
        String localKey = localLists[1];

        String queryTopic = uri.getQueryParameter("topic");
        if (queryTopic == null) {
            //缺少话题
            return false;
        }
        // A valid topic has exactly two parts, e.g. "1-214"; a non-numeric id makes it wrong.
        String[] queryLists = queryTopic.split("-");

        // Traced: "1-214" returns true; "0-214" shows the lower-id toast and "2-214" the higher-id
        // toast, both returning false; "1-215" is false with no toast; "1-2-3", "a-214" and "1-"
        // (split drops the trailing empty part, leaving one element) are all false.
        if(queryLists.length == 2) {
            int queryId;
            try {
                queryId = Integer.parseInt(queryLists[0]);
            } catch (NumberFormatException e) {
                return false;
            }
            String queryKey = queryLists[1];

            if(queryId != localId || !queryKey.equals(localKey)) {
                //id不等于本地id，或key不等于本地key
                if(queryId < localId) {
                    Toast.makeText(context, "当前活动已过期，无法参与", Toast.LENGTH_SHORT).show();
                } else if(queryId > localId) {
                    Toast.makeText(context, "当前版本较低，请更新最新版以参与活动", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else {
                //id和key都与本地一致
                return true;
            }
        } else {
            //错误的话题
            return false;
        }
    }
}
