/*
 * Shows one drug's usage details. onCreate rebuilds a DrugInfo from the "usage" Bundle nested in
 * the arguments, and onCreateView fills a layout chosen by the activity's edition year. Editions
 * after 2018 fill the ir30_15, irInf15Hd, irCvvhd and renvois fields. Earlier editions fill prise,
 * hemo, insurenal and a dialysable icon. The back button returns through the activity, and the
 * search callbacks do nothing.
 */
package app.articles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;

public class DrugUsageFragment extends Fragment implements SearchCallback{

    /**
     * Null until onCreate finds arguments; onCreateView reads it without a check, so the fragment
     * must be created with a "usage" Bundle.
     */
    public DrugInfo drugInfo;

    public DrugUsageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;


        int editionYear = ((MainActivity)getActivity()).editionYear;

        // This test and the one below are complementary for integers: above 2018 uses the v2
        // layout and its fields, while 2018 and earlier use the original layout.
        if( editionYear > 2018)
            view = inflater.inflate(R.layout.fragment_index_drugusage_v2, container, false);
        else
            view = inflater.inflate(R.layout.fragment_index_drugusage, container, false);

        TextView headerTextView = (TextView)view.findViewById(R.id.wh_titleview);
        headerTextView.setText(drugInfo.comName);
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).goBack();
            }
        });

        TextView posacTextView = (TextView)view.findViewById(R.id.posac);
        posacTextView.setText(drugInfo.adulte);

        TextView poscTextView = (TextView)view.findViewById(R.id.poscc);
        poscTextView.setText(drugInfo.enfant);

        if( editionYear < 2019) {
            // An empty prise text hides the whole inj row instead of showing a blank label.
            if (drugInfo.prise.length() > 0) {
                TextView injaTextView = (TextView) view.findViewById(R.id.injc);
                injaTextView.setText(drugInfo.prise);
            } else {
                view.findViewById(R.id.inj).setVisibility(View.GONE);
            }

            TextView hemoTextView = (TextView) view.findViewById(R.id.hemoc);
            hemoTextView.setText(drugInfo.hemo);

            TextView renTextView = (TextView) view.findViewById(R.id.renc);
            renTextView.setText(drugInfo.insurenal);

            ImageView dialImageView = (ImageView) view.findViewById(R.id.diac);
            // Only the exact string "+" selects the plus icon; null or any other value shows the
            // minus icon.
            dialImageView.setImageResource((drugInfo.dialysable != null && drugInfo.dialysable.compareTo("+") == 0) ? R.drawable.dialysable_plus : R.drawable.dialysable_minus);
        }
        else
        {
            TextView ir_30_15TextView = (TextView) view.findViewById(R.id.ir_30_15);
            ir_30_15TextView.setText(drugInfo.ir30_15);

            TextView ir_inf15_hdTextView = (TextView) view.findViewById(R.id.ir_inf15_hd);
            ir_inf15_hdTextView.setText(drugInfo.irInf15Hd);

            TextView ir_cvvhdTextView = (TextView) view.findViewById(R.id.ir_cvvhd);
            ir_cvvhdTextView.setText(drugInfo.irCvvhd);

            TextView renvoisTextView = (TextView) view.findViewById(R.id.renvois);
            renvoisTextView.setText(drugInfo.renvois);
        }
        return view;
    }

    /**
     * This screen has no search, so both search callbacks are empty.
     */
    public void onSearch(String query)
    {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if(arguments != null)
        {
            drugInfo = new DrugInfo(arguments.getBundle("usage"));
        }
    }


    /**
     * Holder for one drug's fields, convertible to and from a Bundle with matching keys, so
     * toBundle followed by the Bundle constructor restores the same values.
     */
    public static class DrugInfo
    {
        public String comName = null;
        /**
         * -1 marks an unset ID only with the no-argument constructor; the Bundle constructor
         * yields 0 for a missing key, since Bundle.getInt defaults to 0.
         */
        public int idMedCom = -1;
        public String labo = null;
        public String forme = null;
        public int idAf = -1;
        public String adulte = null;
        public String enfant = null;

        public String ir30_15 = null;
        public String irInf15Hd = null;
        public String irCvvhd = null;
        public String renvois = null;

        public String prise = null;
        public String hemo = null;
        public String insurenal = null;
        public String dialysable = null;

        public DrugInfo()
        {
        }
        public DrugInfo(Bundle bundle)
        {
            comName = bundle.getString("comName");
            idMedCom = bundle.getInt("idMedCom");
            labo = bundle.getString("labo");
            forme = bundle.getString("forme");
            idAf = bundle.getInt("idAf");
            adulte = bundle.getString("adulte");
            enfant = bundle.getString("enfant");
            // Bundle keys use underscores, e.g. ir_30_15, while the fields use camel case;
            // toBundle writes the same keys.
            ir30_15 = bundle.getString("ir_30_15");
            irInf15Hd = bundle.getString("ir_inf15_hd");
            irCvvhd = bundle.getString("ir_cvvhd");
            renvois = bundle.getString("renvois");
            prise = bundle.getString("prise");
            hemo = bundle.getString("hemo");
            insurenal = bundle.getString("insurenal");
            dialysable = bundle.getString("dialysable");
        }

        public Bundle toBundle()
        {
            Bundle bundle = new Bundle();
            bundle.putString("comName", comName);
            bundle.putInt("idMedCom", idMedCom);
            bundle.putString("labo", labo);
            bundle.putString("forme", forme);
            bundle.putInt("idAf", idAf);
            bundle.putString("adulte", adulte);
            bundle.putString("enfant", enfant);
            bundle.putString("ir_30_15", ir30_15);
            bundle.putString("ir_inf15_hd", irInf15Hd);
            bundle.putString("ir_cvvhd", irCvvhd);
            bundle.putString("renvois", renvois);
            bundle.putString("prise", prise);
            bundle.putString("hemo", hemo);
            bundle.putString("insurenal", insurenal);
            bundle.putString("dialysable", dialysable);
            return bundle;
        }
    }
}
