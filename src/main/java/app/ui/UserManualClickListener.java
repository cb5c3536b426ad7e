/*
 * Maps each manual button to a video page and opens it with a view intent. The link depends on the
 * default locale and, for most buttons, on the activity's manual mode. Country is tested before
 * language, so the order of the checks decides which link a locale gets. Unknown view ids return
 * early, so no intent is started without a target.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.UserManualActivity;

public class UserManualClickListener implements View.OnClickListener {
    /**
     * Holds manualMode, which is read on every click, so a mode change takes effect on the next
     * tap.
     */
    public final UserManualActivity activity;

    public UserManualClickListener(UserManualActivity userManualActivity) {
        activity = userManualActivity;
    }

    @Override
    public void onClick(View view) {
        // Each handled button assigns this before the break; only the default path leaves it null,
        // and that path returns first.
        Intent intent2 = null;
        switch (view.getId()) {
            // The connect button is the only one that checks Spanish, and it ignores manualMode.
            case R.id.imbtnConnect:
                // Country TW is tested first, so a TW locale gets this link whatever its language.
                if (Locale.getDefault().getCountry().equals("TW")) {
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://youtu.be/zW_nkPQWABM")
                    );
                } else if (Locale.getDefault().getCountry().equals("CN")) {
                    // Reached only when the country is not TW; a zh_CN locale lands here.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://www.56.com/u89/v_MTQ1OTE2Mzk4.html")
                    );
                } else if (Locale.getDefault().getLanguage().equals("es")) {
                    // Spanish language in any country other than TW or CN, for example es_ES or
                    // es_MX.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://youtu.be/doZW-gfUyIs")
                    );
                } else if (Locale.getDefault().getLanguage().equals("ko")) {
                    // Korean language, for example ko_KR, since KR matches neither country check.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://youtu.be/IQt-ay1Lhbo")
                    );
                } else {
                    // Every remaining locale, for example en_US, shares this general connect link.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://youtu.be/vBWhm_tTZK4")
                    );
                }
                break;
            // Steps button: modes 2 and 3 pick between TW, CN, Korean and a default, while all
            // other mode values only separate CN from everyone else.
            case R.id.imbtnManualSteps:
                // Modes 2 and 3 share this branch. For example, mode 3 with a ko_KR locale misses
                // both country checks and takes the Korean link.
                if (activity.manualMode == 2 || activity.manualMode == 3) {
                    if (Locale.getDefault().getCountry().equals("TW")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/cH8WXA3x15c")
                        );
                    } else if (Locale.getDefault().getCountry().equals("CN")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.56.com/u12/v_MTQ1OTE1ODgx.html")
                        );
                    } else if (Locale.getDefault().getLanguage().equals("ko")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/EtO0z0rdUN4")
                        );
                    } else {
                        // Default link for modes 2 and 3, for example en_US or es_ES.
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/WKlW8a-hFas")
                        );
                    }
                } else if (Locale.getDefault().getCountry().equals("CN")) {
                    // Outside modes 2 and 3, only a CN country locale gets its own page; TW and
                    // Korean users fall to the general link below.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://yuntv.letv.com/bcloud.html?uu=hbwinxwysv&vu=94259cec08&auto_play=1&width=640&height=360&lang=zh_CN")
                    );
                } else {
                    // General steps link for any mode other than 2 or 3 and any non-CN locale.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=1-zsai4a8kg")
                    );
                }
                break;
            // The camera button has one link for every locale and every mode.
            case R.id.imbtnManualCamera:
                intent2 = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://youtu.be/3QgfvCcpL2I")
                );
                break;
            // The FP button uses the same mode-then-locale layout as the steps button, with its
            // own links.
            case R.id.imbtnManualFP:
                if (activity.manualMode == 2 || activity.manualMode == 3) {
                    // Inside modes 2 and 3 the order is again TW country, CN country, Korean
                    // language, then the default.
                    if (Locale.getDefault().getCountry().equals("TW")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/yiYiRa8oQI4")
                        );
                    } else if (Locale.getDefault().getCountry().equals("CN")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.56.com/u50/v_MTQ1OTE1ODMx.html")
                        );
                    } else if (Locale.getDefault().getLanguage().equals("ko")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/e_oIxP38S7I")
                        );
                    } else {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/oVCouFRKIOc")
                        );
                    }
                } else if (Locale.getDefault().getCountry().equals("CN")) {
                    // CN country link for modes other than 2 and 3.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://yuntv.letv.com/bcloud.html?uu=hbwinxwysv&vu=103e93af44&auto_play=1&width=640&height=360&lang=zh_CN")
                    );
                } else {
                    // Shared link for every other locale when the mode is not 2 or 3.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=WOaQ9bvibwc")
                    );
                }
                break;
            // The QD button repeats the same layout with its own set of links.
            case R.id.imbtnManualQD:
                // For example, mode 2 with a zh_TW locale takes the TW link, and mode 1 with the
                // same locale takes the general link at the end.
                if (activity.manualMode == 2 || activity.manualMode == 3) {
                    if (Locale.getDefault().getCountry().equals("TW")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/bjqUpNcPjyQ")
                        );
                    } else if (Locale.getDefault().getCountry().equals("CN")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.56.com/u73/v_MTQ1OTE2MDMw.html")
                        );
                    } else if (Locale.getDefault().getLanguage().equals("ko")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/UwKvGUQ88YI")
                        );
                    } else {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/gt7Nwo5RpzM")
                        );
                    }
                } else if (Locale.getDefault().getCountry().equals("CN")) {
                    // CN country link for modes other than 2 and 3.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://yuntv.letv.com/bcloud.html?uu=hbwinxwysv&vu=c676523909&auto_play=1&width=640&height=360&lang=zh_CN")
                    );
                } else {
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=mPZmOrjqEFg")
                    );
                }
                break;
            // The SOS button follows the same layout once more, with its own links.
            case R.id.imbtnManualSOS:
                // For example, mode 3 with zh_CN takes the CN link inside this branch, while mode
                // 0 with zh_CN takes the separate CN link after it.
                if (activity.manualMode == 2 || activity.manualMode == 3) {
                    if (Locale.getDefault().getCountry().equals("TW")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/_bnj7r-pW_o")
                        );
                    } else if (Locale.getDefault().getCountry().equals("CN")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://www.56.com/u65/v_MTQ1OTE1ODQ2.html")
                        );
                    } else if (Locale.getDefault().getLanguage().equals("ko")) {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/tzEGb3veWFE")
                        );
                    } else {
                        intent2 = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://youtu.be/2Lean4RUxN4")
                        );
                    }
                } else if (Locale.getDefault().getCountry().equals("CN")) {
                    // CN country link for modes other than 2 and 3.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://yuntv.letv.com/bcloud.html?uu=hbwinxwysv&vu=f2ad0c3e0d&auto_play=1&width=640&height=360&lang=zh_CN")
                    );
                } else {
                    // Shared link for every other locale when the mode is not 2 or 3.
                    intent2 = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=i7MnlKNKbi8")
                    );
                }
                break;
            // Any other view id leaves the method here, so startActivity never sees a null intent.
            default:
                return;
        }
        // Opens the chosen page through the activity; the system decides which installed app
        // handles the link.
        activity.startActivity(intent2);
    }
}
