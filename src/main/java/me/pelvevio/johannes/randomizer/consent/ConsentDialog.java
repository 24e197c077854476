/*
 * Builds a consent dialog with three panels in one layout: main, provider info and
 * non-personalized ads, switched by toggling their visibility. Choosing yes on the main panel
 * stores PERSONALIZED consent, and agreeing on the non-personalized panel stores NON_PERSONALIZED.
 * Both choices also set the ads-allowed preference through ConsentHelper and then dismiss the
 * dialog. The info panel lists the ad providers from ConsentInformation in a two-column grid of
 * links to their privacy policies.
 */
package me.pelvevio.johannes.randomizer.consent;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.List;

import me.pelvevio.johannes.randomizer.R;

public class ConsentDialog extends AlertDialog {

    /**
     * All wiring happens in the constructor, so the view is in place before the caller shows the
     * dialog.
     */
    public ConsentDialog(final Context context) {

        super(context);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_eu_consent, null);

        final LinearLayout mainLayout = layout.findViewById(R.id.dialog_eu_consent_layout_main);
        final LinearLayout infoLayout = layout.findViewById(R.id.dialog_eu_consent_layout_info);
        final LinearLayout nonPersonalizedLayout = layout.findViewById(R.id.dialog_eu_consent_layout_non_personalized);

        // Replaces the main panel with the provider info panel.
        TextView changeChoiceLink = layout.findViewById(R.id.dialog_eu_consent_change_choice);
        changeChoiceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
            }
        });

        Button backButtonFromInfo = layout.findViewById(R.id.dialog_eu_consent_button_back_from_info);
        backButtonFromInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        });

        TextView privacyPolicyLink = layout.findViewById(R.id.dialog_eu_consent_privacy_policy_link);
        // LinkMovementMethod makes links inside this text respond to taps.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView nonPersonalizedPrivacyPolicyLink = layout.findViewById(R.id.dialog_eu_consent_non_personalized_privacy_policy);
        nonPersonalizedPrivacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        GridView gridView = layout.findViewById(R.id.dialog_eu_consent_grid_view);
        // The providers are read once, when the dialog is built.
        List<AdProvider> providers = ConsentInformation.getInstance(context).getAdProviders();

        ProviderAdapter adapter = new ProviderAdapter(providers);

        gridView.setAdapter(adapter);
        gridView.setNumColumns(2);

       // In the EEA, areAdsAllowed needs both records, since the flag alone with an UNKNOWN status
       // still gives false.
       Button yesButton = layout.findViewById(R.id.dialog_eu_consent_button_yes);
       yesButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
               ConsentHelper consentHelper = new ConsentHelper(context);
               consentHelper.setAdsAllowed(true);
               dismiss();
           }
       });

       // No records nothing. It only switches to the non-personalized panel, whose agree button
       // stores the choice.
       Button noButton = layout.findViewById(R.id.dialog_eu_consent_button_no);
       noButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               mainLayout.setVisibility(View.GONE);
               nonPersonalizedLayout.setVisibility(View.VISIBLE);
           }
       });

       Button backFromNonPersonalized = layout.findViewById(R.id.dialog_eu_consent_button_back_from_non_personalized);
       backFromNonPersonalized.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               mainLayout.setVisibility(View.VISIBLE);
               nonPersonalizedLayout.setVisibility(View.GONE);
           }
       });

       Button agreeToNonPersonalizedButton = layout.findViewById(R.id.dialog_eu_consent_button_agree);
       agreeToNonPersonalizedButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
               ConsentHelper consentHelper = new ConsentHelper(context);
               consentHelper.setAdsAllowed(true);
               dismiss();
           }
       });

        setView(layout);
        // Not cancelable, so the dialog closes only through the two consent buttons, and a dismiss
        // listener set by ConsentHelper fires after a choice is stored.
        setCancelable(false);

    }

    /**
     * Feeds the provider grid. Items have no stable ids, because getItemId returns 0 for every
     * position.
     */
    private class ProviderAdapter extends BaseAdapter {

        private List<AdProvider> providers;

        public ProviderAdapter(List<AdProvider> providers) {
            this.providers = providers;
        }

        @Override
        public int getCount() {
            return providers.size();
        }

        @Override
        public Object getItem(int position) {
            return providers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built for every call and convertView is not reused. Each provider
            // appears as an HTML link whose target is its privacy policy and whose text is its name.
            TextView textView = new TextView(getContext());

            AdProvider provider = providers.get(position);
            String linkHTML = "<a href='" + provider.getPrivacyPolicyUrlString() + "'>" + provider.getName() + "</a>";
            textView.setText(Html.fromHtml(linkHTML));

            // Without a movement method, the link built from the HTML would not open when tapped.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinksClickable(true);

            return textView;

        }

    }

}
