/*
 * Builds a splash screen view that shows either the app icon, name and version or a full-screen
 * image, with a bottom prompt for agreeing to terms and another for choosing personalized or
 * non-personalized ads. initialize creates the TalbeniaView holder of child views, then the
 * TalbeniaData settings object that styles them, then the ButtonHandlers listeners. onCreate then
 * attaches and styles the views and wires the listeners. A default shared preference flag keyed by
 * firstRunKey decides which prompt shows: the terms prompt until the agree button is pressed, the
 * ads prompt afterwards. Choices reach the app through the Callback set on TalbeniaData, and ads
 * consent goes to TalbeniaAds.initialize.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.ads.TalbeniaAds;
import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

public class FlatSplash extends ViewDesign {

    /**
     * Preference key made from the class name plus ".first". A missing value reads as true, so the
     * terms prompt shows until agreeClick stores false.
     */
    private static final String firstRunKey = FlatSplash.class.getName() + ".first";
    private TalbeniaView view;
    private TalbeniaData data;
    /**
     * Created in initialize. Its listeners read this splash's data and view fields at click time,
     * so all three fields must be set before any click arrives.
     */
    private ButtonHandlers handlers;

    public FlatSplash(Context context) {
        super(context);
    }

    public FlatSplash(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    public FlatSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalbeniaData data() {
        return this.data;
    }

    public TalbeniaView view() {
        return this.view;
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyleAttr) {
        // Overwritten by TalbeniaData, which sets the splash color again and may take a themed
        // value.
        setBackgroundColor(Theme.getColorPrimaryDark(getContext()));
        // The view holder must exist before the data holder, because the TalbeniaData constructor
        // reaches into view.splashImage and the wrapper views.
        this.view = new TalbeniaView(this);
        this.data = new TalbeniaData(this, attrs, defStyleAttr);
        this.handlers = new ButtonHandlers();
    }

    /**
     * Adds the four top-level children in draw order: the centered icon wrapper, the full-size
     * splash image over it, then the two bottom-aligned prompts. Only one prompt is visible at a
     * time.
     */
    @Override
    protected void onCreate() {
        super.onCreate();

        // main wrapper
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(this.view.splashWrapper, mainParams);

        // image splash screen
        addView(this.view.splashImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // policy prompt
        RelativeLayout.LayoutParams policyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        policyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(this.view.policyWrapper, policyParams);

        // ads consent prompt
        RelativeLayout.LayoutParams consentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        consentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(this.view.consentWrapper, consentParams);

        // build icon, name and version
        int padding = Helper.dpToPx(getContext(), 10);
        this.view.splashWrapper.addView(this.view.appIcon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.splashWrapper.addView(this.view.appName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.splashWrapper.addView(this.view.appVersion, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.splashWrapper.setGravity(Gravity.CENTER);
        this.view.splashWrapper.setOrientation(LinearLayout.VERTICAL);
        int iconSize = Helper.dpToPx(getContext(), 128);
        this.view.appIcon.setMinimumWidth(iconSize);
        this.view.appIcon.setMinimumHeight(iconSize);
        this.view.appIcon.setMaxWidth(iconSize);
        this.view.appIcon.setMaxHeight(iconSize);
        this.view.appIcon.setImageDrawable(Helper.getApplicationIcon(getContext()));
        this.view.appName.setTextSize(18);
        this.view.appName.setTypeface(this.view.appName.getTypeface(), Typeface.BOLD);
        this.view.appName.setTextColor(Color.WHITE);
        this.view.appName.setText(Helper.getApplicationName(getContext()));
        this.view.appName.setTop(padding);
        this.view.appVersion.setTextSize(14);
        this.view.appVersion.setTextColor(Color.WHITE);
        this.view.appVersion.setText(Helper.getVersionName(getContext()));

        // The flag is read here on every creation, so a splash built after the agree button was
        // pressed opens straight to the consent prompt.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        // build policy prompt
        this.view.policyWrapper.addView(this.view.policy, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.policyWrapper.addView(this.view.agree, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.policyWrapper.setPadding(padding, padding, padding, padding);
        this.view.policyWrapper.setOrientation(LinearLayout.VERTICAL);
        // The two prompts take opposite visibility from the same flag. On a first run the policy
        // shows and consent is hidden; on later runs it is the reverse.
        this.view.policyWrapper.setVisibility(prefs.getBoolean(firstRunKey, true) ? VISIBLE : GONE);
        this.view.policyWrapper.setClipToPadding(false);
        this.view.policy.setPadding(padding, padding, padding, padding);
        this.view.policy.setTextSize(14);
        this.view.policy.setTextColor(Color.WHITE);
        this.view.policy.setLinkTextColor(Color.WHITE);
        this.view.policy.setHighlightColor(Color.TRANSPARENT);
        this.view.policy.setGravity(Gravity.CENTER);
        this.view.policy.setTypeface(null, Typeface.ITALIC);
        // Custom movement method so that taps on the EULA and privacy links are reported to the
        // Callback instead of being handled by the default link behavior; see linkMovement.
        this.view.policy.setMovementMethod(this.handlers.linkMovement);

        // build agree button
        this.view.agree.setTextColor(Theme.getColorPrimaryDark(getContext()));
        this.view.agree.setOnClickListener(this.handlers.agreeClick);

        // build consent buttons
        this.view.consentWrapper.addView(this.view.personalizedAds, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.consentWrapper.addView(this.view.nonPersonalizedAds, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.consentWrapper.setPadding(padding, padding, padding, padding);
        this.view.consentWrapper.setOrientation(LinearLayout.VERTICAL);
        this.view.consentWrapper.setVisibility(prefs.getBoolean(firstRunKey, true) ? GONE : VISIBLE);
        this.view.consentWrapper.setClipToPadding(false);
        this.view.personalizedAds.setTextColor(Theme.getColorPrimaryDark(getContext()));
        // Both consent buttons end in TalbeniaAds.initialize. setCallback and agreeClick also call
        // these listeners directly to apply a consent that was fixed in advance.
        this.view.personalizedAds.setOnClickListener(this.handlers.acceptClick);
        this.view.nonPersonalizedAds.setTextColor(Theme.getColorPrimaryDark(getContext()));
        this.view.nonPersonalizedAds.setOnClickListener(this.handlers.declineClick);
    }

    /**
     * Settings for the splash, taken from XML theme attributes or from the public setters. consent
     * is 0 when no choice is fixed, 1 when personalized ads are chosen and 2 when non-personalized
     * ads are chosen, matching the values passed to TalbeniaAds.initialize.
     */
    public static class TalbeniaData extends com.talbenia.data.TalbeniaData {

        private String eulaUrl;
        private String eulaText;
        private String privacyUrl;
        private int consent;
        private String policyText;
        private String privacyText;
        private FlatSplash splash;
        private Context context;
        private Callback callback;

        /**
         * Hides the splash image so the icon wrapper shows by default and paints the default
         * background. XML attributes then override these values when Theme.available reports any
         * for this view. This relies on splash.view already being built.
         */
        private TalbeniaData(FlatSplash splash, AttributeSet attrs, int defStyleAttr) {
            this.splash = splash;
            this.context = splash.getContext();
            this.splash.view.splashImage.setVisibility(GONE);
            setSplashColor(Theme.getColorPrimaryDark(this.context));
            if (Theme.available(attrs, defStyleAttr)) {
                applyTheme(attrs, defStyleAttr);
            }
        }

        /**
         * Renders only once policyText, eulaText and privacyText are all set; before that, each
         * setter call returns here early. A label becomes an HTML link only when its URL passes
         * URLUtil.isValidUrl; otherwise it stays plain text. Example: for policyText "Read [EULA]
         * and [PRIVACY]" with a valid EULA URL and no privacy URL, the EULA label is wrapped in an
         * anchor and the privacy label stays plain.
         */
        private void updatePolicyText() {
            if (policyText == null || eulaText == null || privacyText == null) return;
            String eula = eulaText;
            if (eulaUrl != null && URLUtil.isValidUrl(eulaUrl)) {
                eula = "<a href=\"" + eulaUrl + "\">" + eulaText + "</a>";
            }
            String privacy = privacyText;
            if (privacyUrl != null && URLUtil.isValidUrl(privacyUrl)) {
                privacy = "<a href=\"" + privacyUrl + "\">" + privacyText + "</a>";
            }
            // Every occurrence of each placeholder is replaced, and the combined markup is parsed
            // through Helper.fromHtml before it is shown.
            this.splash.view.policy.setText(Helper.fromHtml(policyText.replace("[EULA]", eula).replace("[PRIVACY]", privacy)));
        }

        /**
         * URLs are set before the language strings, so updatePolicyText stays idle until
         * setLangPrivacy supplies the last missing text. The policy then renders once, with any
         * links in place.
         */
        private void applyTheme(AttributeSet attrs, int defStyleAttr) {
            Theme theme = new Theme(this.context, attrs, defStyleAttr, R.styleable.FlatSplash, R.styleable.FlatSplash_flatSplash);

            // background color
            setSplashColor(theme.getColor(R.styleable.FlatSplash_splashColor, Theme.getColorPrimaryDark(this.context)));

            // splash image
            if (theme.hasValue(R.styleable.FlatSplash_splashImage))
                setSplashImage(theme.getResourceId(R.styleable.FlatSplash_splashImage, 0));

            // EULA
            if (theme.hasValue(R.styleable.FlatSplash_urlEula))
                setUrlEula(theme.getString(R.styleable.FlatSplash_urlEula));

            // privacy
            if (theme.hasValue(R.styleable.FlatSplash_urlPrivacy))
                setUrlPrivacy(theme.getString(R.styleable.FlatSplash_urlPrivacy));

            // consent
            int last = TalbeniaAds.lastConsent(this.context);
            int consent = theme.getInt(R.styleable.FlatSplash_consent, last);
            if (consent == TalbeniaAds.CONSENT_ASK) consent = last;
            setConsent(consent);

            // language
            setLangPolicy(theme.getString(R.styleable.FlatSplash_langPolicy, this.context.getString(R.string.flat_splash_policy)));
            setLangEula(theme.getString(R.styleable.FlatSplash_langEula, this.context.getString(R.string.flat_splash_eula)));
            setLangPrivacy(theme.getString(R.styleable.FlatSplash_langPrivacy, this.context.getString(R.string.flat_splash_privacy)));
            setLangAgree(theme.getString(R.styleable.FlatSplash_langAgree, this.context.getString(R.string.flat_splash_agree)));
            setLangPersonalizedAds(theme.getString(R.styleable.FlatSplash_langPersonalizedAds, this.context.getString(R.string.flat_splash_personalized_ads)));
            setLangNonPersonalizedAds(theme.getString(R.styleable.FlatSplash_langNonPersonalizedAds, this.context.getString(R.string.flat_splash_non_personalized_ads)));

            // Called only after every attribute has been read.
            theme.recycle();
        }

        /**
         * Stores the callback. On runs after the terms were agreed, it then replays a fixed
         * consent at once through acceptClick or declineClick, which initialize ads and call
         * onConsent. setConsent must therefore come before setCallback for the replay to see the
         * value. With CONSENT_ASK nothing happens and the consent buttons wait for a tap.
         */
        public void setCallback(Callback callback) {
            this.callback = callback;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
            if (!prefs.getBoolean(firstRunKey, true)) {
                if (this.consent == TalbeniaAds.CONSENT_YES) {
                    this.splash.handlers.acceptClick.onClick(this.splash.view.personalizedAds);
                } else if (this.consent == TalbeniaAds.CONSENT_NO) {
                    this.splash.handlers.declineClick.onClick(this.splash.view.nonPersonalizedAds);
                }
            }
        }

        /**
         * Only stores the value; prompt visibility is not changed here. The value is read when
         * agree is pressed and when setCallback runs.
         */
        public void setConsent(int consent) {
            this.consent = consent;
        }

        public void setLangAgree(String langAgree) {
            this.splash.view.agree.setText(langAgree);
        }

        public void setLangEula(String langEula) {
            this.eulaText = langEula;
            updatePolicyText();
        }

        public void setLangNonPersonalizedAds(String langNonPersonalizedAds) {
            this.splash.view.nonPersonalizedAds.setText(langNonPersonalizedAds);
        }

        public void setLangPersonalizedAds(String langPersonalizedAds) {
            this.splash.view.personalizedAds.setText(langPersonalizedAds);
        }

        /**
         * Each text and URL setter stores its value and re-renders the policy text, so these
         * setters can be called in any order.
         */
        public void setLangPolicy(String langPolicy) {
            this.policyText = langPolicy;
            updatePolicyText();
        }

        public void setLangPrivacy(String langPrivacy) {
            this.privacyText = langPrivacy;
            updatePolicyText();
        }

        /**
         * Paints the root and both prompts with the same color, so the prompt bars match the
         * background.
         */
        public void setSplashColor(int color) {
            this.splash.setBackgroundColor(color);
            this.splash.view.policyWrapper.setBackgroundColor(color);
            this.splash.view.consentWrapper.setBackgroundColor(color);
        }

        /**
         * Shows the image and hides the icon, name and version wrapper. The prompts are made
         * transparent so the image shows behind them; a later setSplashColor repaints them.
         */
        public void setSplashImage(int drawable) {
            this.splash.view.splashImage.setVisibility(VISIBLE);
            this.splash.view.splashWrapper.setVisibility(GONE);
            this.splash.view.splashImage.setImageResource(drawable);
            this.splash.view.policyWrapper.setBackgroundColor(Color.TRANSPARENT);
            this.splash.view.consentWrapper.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Same switch to image mode from a Drawable, except that the prompt backgrounds keep
         * whatever color they already have.
         */
        public void setSplashImage(Drawable drawable) {
            this.splash.view.splashImage.setVisibility(VISIBLE);
            this.splash.view.splashWrapper.setVisibility(GONE);
            this.splash.view.splashImage.setImageDrawable(drawable);
        }

        public void setUrlEula(String urlEula) {
            eulaUrl = urlEula;
            updatePolicyText();
        }

        public void setUrlPrivacy(String urlPrivacy) {
            privacyUrl = urlPrivacy;
            updatePolicyText();
        }
    }

    /**
     * Holds every child view, all created detached with the splash's context. onCreate attaches
     * and styles them, and TalbeniaData changes their text, images and colors. The getters expose
     * them for further styling.
     */
    public static class TalbeniaView extends com.talbenia.view.TalbeniaView {

        private Context context;
        private LinearLayout splashWrapper;
        private ImageView appIcon;
        private TextView appName;
        private TextView appVersion;
        private ImageView splashImage;
        private LinearLayout policyWrapper;
        private TextView policy;
        private Button agree;
        private LinearLayout consentWrapper;
        private Button personalizedAds;
        private Button nonPersonalizedAds;

        private TalbeniaView(FlatSplash splash) {
            this.context = splash.getContext();
            this.splashWrapper = new LinearLayout(this.context);
            this.appIcon = new ImageView(this.context);
            this.appName = new TextView(this.context);
            this.appVersion = new TextView(this.context);
            this.splashImage = new ImageView(this.context);
            this.policyWrapper = new LinearLayout(this.context);
            this.policy = new TextView(this.context);
            this.agree = new Button(this.context);
            this.consentWrapper = new LinearLayout(this.context);
            this.personalizedAds = new Button(this.context);
            this.nonPersonalizedAds = new Button(this.context);
        }

        public Button getAgree() {
            return this.agree;
        }

        public ImageView getAppIcon() {
            return this.appIcon;
        }

        public TextView getAppName() {
            return this.appName;
        }

        public TextView getAppVersion() {
            return this.appVersion;
        }

        public LinearLayout getConsentWrapper() {
            return this.consentWrapper;
        }

        public Button getNonPersonalizedAds() {
            return this.nonPersonalizedAds;
        }

        public Button getPersonalizedAds() {
            return this.personalizedAds;
        }

        public TextView getPolicy() {
            return this.policy;
        }

        public LinearLayout getPolicyWrapper() {
            return this.policyWrapper;
        }

        public ImageView getSplashImage() {
            return this.splashImage;
        }

        public LinearLayout getSplashWrapper() {
            return this.splashWrapper;
        }
    }

    /**
     * onAgree follows a tap on the agree button, and onConsent reports true for personalized ads
     * and false for non-personalized ones. onEula and onPrivacy pass the link label and URL when a
     * policy link is tapped.
     */
    public interface Callback {
        void onAgree();

        void onConsent(boolean customized);

        void onEula(String title, String url);

        void onPrivacy(String title, String url);
    }

    /**
     * An inner class, so each listener reads the enclosing splash's data and view fields when it
     * runs, not when it is created.
     */
    private class ButtonHandlers {

        /**
         * Stores the agreed flag, so later onCreate and setCallback calls treat the terms as
         * accepted. Only CONSENT_ASK swaps the policy prompt for the consent buttons. onAgree is
         * called before any consent, and a fixed CONSENT_YES or CONSENT_NO is applied at once
         * through the matching listener.
         */
        final View.OnClickListener agreeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                prefs.edit().putBoolean(firstRunKey, false).apply();
                if (data.consent == TalbeniaAds.CONSENT_ASK) {
                    view.policyWrapper.setVisibility(GONE);
                    view.consentWrapper.setVisibility(VISIBLE);
                }
                if (data.callback != null) {
                    data.callback.onAgree();
                }
                if (data.consent == TalbeniaAds.CONSENT_YES) {
                    acceptClick.onClick(getSplash().view.personalizedAds);
                } else if (data.consent == TalbeniaAds.CONSENT_NO) {
                    declineClick.onClick(getSplash().view.nonPersonalizedAds);
                }
            }
        };
        /**
         * Run by the personalized button and also called directly by setCallback and agreeClick;
         * the View argument is not read.
         */
        final View.OnClickListener acceptClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CONSENT_YES requests personalized ads, the same value kept in TalbeniaData.consent.
                TalbeniaAds.initialize(FlatSplash.this.getContext(), TalbeniaAds.CONSENT_YES);
                if (data.callback != null) {
                    data.callback.onConsent(true);
                }
            }
        };
        /**
         * Same path as acceptClick, but with CONSENT_NO and onConsent(false).
         */
        final View.OnClickListener declineClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalbeniaAds.initialize(FlatSplash.this.getContext(), TalbeniaAds.CONSENT_NO);
                if (data.callback != null) {
                    data.callback.onConsent(false);
                }
            }
        };
        /**
         * Only the finger-lift event is handled here; every other event gets the default behavior.
         * On lift it turns the touch into a character offset and looks for a URLSpan there. It
         * then returns true without calling the default handler, so the URL goes to the Callback
         * instead of being opened.
         */
        final LinkMovementMethod linkMovement = new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return super.onTouchEvent(widget, buffer, event);
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll. Example: a tap at x 120 with 20 px of total left padding and no scroll
                // lands at layout x 100.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range at off finds the spans covering that character. A tap
                // outside any link finds none and is still consumed.
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                if (link.length != 0) {
                    String url = link[0].getURL();
                    if (url != null && data.callback != null) {
                        // The span URL is compared with the stored URLs, so only links built by
                        // updatePolicyText are reported. The two checks are separate, so if both
                        // URLs are equal, both callbacks fire. With no callback set, the tap does
                        // nothing.
                        if (url.equals(data.eulaUrl)) {
                            data.callback.onEula(data.eulaText, url);
                        }
                        if (url.equals(data.privacyUrl)) {
                            data.callback.onPrivacy(data.privacyText, url);
                        }
                    }
                }
                return true;
            }
        };

        /**
         * Returns the enclosing splash instance.
         */
        final FlatSplash getSplash() {
            return FlatSplash.this;
        }
    }
}
