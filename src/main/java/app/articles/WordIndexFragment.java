/*
 * Builds an index page for one word from the edition's SQLite database when the view is created.
 * For a medical word it first lists brand names, joined with optional anti-infective dosing rows.
 * It then lists the articles indexed under the word, grouped by parent chapter, and moves any
 * article with a precision text into a section of its own for that precision. Section names,
 * colors and item strings are kept in parallel lists and a map keyed by section name, then handed
 * to a chapter adapter on a pinned-section list. The brand rows stay in a field so a tap can open
 * a dosing page for a brand or an article page for any other item.
 */
package app.articles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import app.articles.DrugUsageFragment.DrugInfo;
import app.articles.adapter.ChapterAdapter;
import app.articles.adapter.IndexItem;
import app.articles.data.DatabaseHelper;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.solnorix.protocapp.SOLNORIXApplication;
import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;

/**
 * A fragment listing the brand names and the articles indexed under a word
 */
public class WordIndexFragment extends Fragment implements SearchCallback,
        AdapterView.OnItemClickListener {

    /**
     * Kept as fields so onItemClick can read the tapped item from the list's adapter.
     */
    public ChapterAdapter adapter;
    public PinnedSectionListView listView;
    /**
     * Brand rows of the current word, in query order.
     */
    public ArrayList<DrugInfo> brands;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all inputs
     * travel in the arguments bundle set by newInstance.
     */
    public WordIndexFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id id of the keyword to search
     * @param medical flag to indicate if this was a medical key word
     * @param name name of the keyword to identify it
     * @return A new instance of this fragment.
     */
    public static WordIndexFragment newInstance(int id, boolean medical, String name, String refName) {
        // The keys stored here are read back in onCreateView; refName goes into the brand header,
        // and name becomes the page title.
        WordIndexFragment fragment = new WordIndexFragment();
        Bundle args = new Bundle();
        args.putInt("wordID", id);
        args.putBoolean("medical", medical);
        args.putString("name", name);
        args.putString("refName", refName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_index_word, container, false);
        
        // Reads arguments that newInstance must have set, because getArguments() is used without a
        // null check; the -1 and false defaults apply only when a key is absent.
        int wid = getArguments().getInt("wordID", -1);
        boolean medical = getArguments().getBoolean("medical", false);
        String refName = getArguments().getString("refName", "");
        MainActivity main = (MainActivity)getActivity();
        SQLiteDatabase db = DatabaseHelper.getDatabase(main.editionYear);

        ArrayList<String> hierarchy = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        HashMap<String, ArrayList<String>> entries = new HashMap<String, ArrayList<String>>();
        brands = new ArrayList<DrugInfo>();
        
        // Only medical words get a brand section; other words go straight to the article queries
        // below.
        if(medical) {
            String s = "mc.nom_medcom AS nom_medcom, "
            		+"mc.id_medcom AS id_medcom, "
            		+"mc.labo_medcom AS labo_medcom, "
            		+"mc.forme_medcom AS forme_medcom, ";

            // The dosing columns differ by edition: 2019 and later select the renal-impairment
            // columns, while earlier editions select prise, insurenal, dialysable and hemo. Both
            // cases alias them so the reads below can try every name.
            if(main.editionYear>=2019) {
            	s += "ai.id_af as id_af, ai.adulte_af AS adulte, ai.enfant_af AS enfant, ai.ir_30_15_af AS ir_30_15, ai.ir_inf15_hd_af AS ir_inf15_hd, ai.ir_cvvhd_af AS ir_cvvhd, ai.renvois_af AS renvois";
            }
            else
            	s += "ai.id_af as id_af, ai.adulte_af AS adulte, ai.enfant_af AS enfant, ai.prise_af AS prise, ai.insurenal_af as insurenal, ai.dialysable_af AS dialysable, ai.hemodiafiltration_af AS hemo";

            Cursor cursor = db.rawQuery("SELECT "+s+
                    " FROM `idx_medcom` AS `mc` LEFT OUTER JOIN `antiinfectieux` as `ai`"+
                    " ON mc.id_medcom = ai.id_medcom WHERE id_med = "+wid+" ORDER BY mc.nom_medcom ASC", null);
            if(cursor != null) {
                // On an empty result moveToFirst fails and isAfterLast is true, so the loop adds
                // no brand.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DrugInfo entry = new DrugInfo();
                    // getColumnIndex returns -1 for a column the edition's query did not select,
                    // and the read then throws. Each empty catch leaves that DrugInfo field at its
                    // default, so one loop serves both column sets.
                    try {entry.comName = cursor.getString(cursor.getColumnIndex("nom_medcom")); } catch(Exception e){};
                    try {entry.idMedCom = cursor.getInt(cursor.getColumnIndex("id_medcom"));} catch(Exception e){};
                    try {entry.labo = cursor.getString(cursor.getColumnIndex("labo_medcom"));} catch(Exception e){};
                    try {entry.forme = cursor.getString(cursor.getColumnIndex("forme_medcom"));} catch(Exception e){};

                    // With the LEFT OUTER JOIN, a brand with no anti-infective row gets NULL here,
                    // which getInt reads as 0. onItemClick ignores brands whose idAf is
                    // not above 0.
                    try {entry.idAf = cursor.getInt(cursor.getColumnIndex("id_af"));} catch(Exception e){};
                    try {entry.adulte = cursor.getString(cursor.getColumnIndex("adulte"));} catch(Exception e){};
                    try {entry.enfant = cursor.getString(cursor.getColumnIndex("enfant"));} catch(Exception e){};
                    try {entry.prise = cursor.getString(cursor.getColumnIndex("prise"));} catch(Exception e){};
                    try {entry.hemo = cursor.getString(cursor.getColumnIndex("hemo"));} catch(Exception e){};
                    try {entry.insurenal = cursor.getString(cursor.getColumnIndex("insurenal"));} catch(Exception e){};
                    try {entry.dialysable = cursor.getString(cursor.getColumnIndex("dialysable"));} catch(Exception e){};
                    try {entry.ir30_15 = cursor.getString(cursor.getColumnIndex("ir_30_15"));} catch(Exception e){};
                    try {entry.irInf15Hd = cursor.getString(cursor.getColumnIndex("ir_inf15_hd"));} catch(Exception e){};
                    try {entry.irCvvhd = cursor.getString(cursor.getColumnIndex("ir_cvvhd"));} catch(Exception e){};
                    try {entry.renvois = cursor.getString(cursor.getColumnIndex("renvois"));} catch(Exception e){};

                    brands.add(entry);
                    
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // The header is added only if at least one brand was found. It is always the first
            // entry in hierarchy and colors.
            if(brands.size()>0) {
                String other = SOLNORIXApplication.appContext.getResources().getString(R.string.index_brand_names);
                String tmp = " ";
                // refName needs at least one character here. Only lowercase vowels (y included)
                // select the vowel form, which is followed directly by refName. The consonant form
                // gets a trailing space.
                if("aeiouy".contains(refName.substring(0, 1)))
                    tmp = tmp+SOLNORIXApplication.appContext.getResources().getString(R.string.article_vowel);
                else
                    tmp = tmp+SOLNORIXApplication.appContext.getResources().getString(R.string.article_consonant)+" ";
                other = other + tmp + refName;

                hierarchy.add(other);
                colors.add(SOLNORIXApplication.appContext.getResources().getColor(android.R.color.white));
                ArrayList<String> list = new ArrayList<String>();
                for(DrugInfo entry : brands){
                    // Brand items are "name#id#idAf". Article items below are
                    // "title#id", plus "#hashkey" when that column is selected.
                    list.add(entry.comName+"#"+entry.idMedCom+"#"+entry.idAf);
                }
                entries.put(other, list);
            }
        }
        
        // Fetches the ids of the articles indexed under the word, with their precision text, from
        // the medical or the plain word index depending on the flag.
        Cursor cursor = db.rawQuery((medical ? 
                "SELECT `id_article`, `precision_med` FROM `idx_articlemed` WHERE `id_med` = "
                : "SELECT `id_article`, `precision_mot` FROM `idx_articlemot` WHERE `id_mot` = ")+
                wid, null);

        ArrayList<Integer> articles = new ArrayList<Integer>();
        ArrayList<Integer> missing = new ArrayList<Integer>();
        HashMap<String, ArrayList<Integer>> precision = new HashMap<String, ArrayList<Integer>>();


        int idIndex = cursor.getColumnIndex("id_article");
        int pIndex = cursor.getColumnIndex(medical ? "precision_med" : "precision_mot");
        ArrayList<Integer> list = null;
        cursor.moveToFirst();
        // Every article id goes into articles. Ids with a null precision also go into missing, and
        // the others are grouped in precision by their text, so ids with the same precision share
        // one list.
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(idIndex);
            articles.add(id);
            String p = cursor.getString(pIndex);
            if(p==null) {
                missing.add(id);
                cursor.moveToNext();
                continue;
            }

            list = precision.get(p);
            if(list==null) {
                list = new ArrayList<Integer>();
                precision.put(p, list);
            }
            list.add(id);
            cursor.moveToNext();
        }
        cursor.close();


        // Builds the OR chain that follows "WHERE 0" below. For ids 3 and 7 the query ends "WHERE
        // 0 OR `a`.`id_article` = 3 OR `a`.`id_article` = 7". With no ids it matches no rows.
        String where = "";
        for(Integer i : articles)
            where = where+" OR `a`.`id_article` = "+i;


        if(where == null)
            where = "";

        String fields = "`a`.`titre_article` AS `titre_article`,`a`.`id_article` AS `id_article`,";
        // The hashkey column is selected only when the activity has hash keys. Otherwise
        // hashkeyIdx is -1 and item strings have no third part.
        fields += ((MainActivity)getActivity()).hasHashKeys() ? " `a`.`hashkey_article` AS `hashkey_article`," : "";
        fields+=" `c`.`id_chapitre` AS `id_enfant`,`c`.`parent_chapitre` AS `parent_chapitre`, `s`.`id_chapitre` AS `id_parent`, `s`.`nom_chapitre` AS nom_parent";

        // Joins each article to its chapter c and to c's parent chapter s; the parent's name and
        // id become the article's section.
        Cursor cc = db.rawQuery("SELECT " 
                +fields +" FROM `art_article` AS `a` INNER JOIN `art_chapitre` AS `c`" +
                " ON `c`.`id_chapitre` = `a`.`id_chapitre`" +
                " INNER JOIN `art_chapitre` AS `s`" +
                " ON `s`.`id_chapitre` = `c`.`parent_chapitre` WHERE 0 "
                + where, null);
        cc.moveToFirst();

        int nameIdx = cc.getColumnIndex("titre_article");
        int idIdx = cc.getColumnIndex("id_article");
        int hashkeyIdx = cc.getColumnIndex("hashkey_article");
        int secNameIdx = cc.getColumnIndex("nom_parent");
        int secIdx = cc.getColumnIndex("id_parent");

        
        ArrayList<String> all = new ArrayList<String>();
        HashMap<Integer, Integer> articlesMap = new HashMap<Integer, Integer>();


        while (!cc.isAfterLast()) {
            String sectionName = cc.getString(secNameIdx);
            // Sections are identified by parent-chapter name, so rows with the same name share one
            // section. Its color comes from the first row seen, via the edition year and the
            // parent chapter id.
            if(!hierarchy.contains(sectionName)) {
                hierarchy.add(sectionName);
                colors.add(SOLNORIXApplication.getSectionColor(((MainActivity) getActivity()).editionYear, cc.getInt(secIdx)));
            }
            ArrayList<String> section = entries.get(sectionName);
            if(section==null) {
                section = new ArrayList<String>();
                entries.put(sectionName, section);
            }
            int id = cc.getInt(idIdx);
            String k = cc.getString(nameIdx) + "#" + id +
                    (hashkeyIdx > -1 ? "#" + cc.getString(hashkeyIdx) : "");
            // Only articles without a precision are placed under their chapter section. The others
            // are recorded in all, so the precision loop below can find their item string.
            if (missing.contains(id))
                section.add(k);
            all.add(k);
            // Maps each article id to its parent chapter id for the adapter.
            articlesMap.put(id, cc.getInt(secIdx));

            cc.moveToNext();
        }
        cc.close();


        // Drops sections left empty because all their articles had a precision. The matching color
        // is removed at the same index so hierarchy and colors stay aligned.
        ArrayList<String> removable = new ArrayList<String>();
        for(String key : entries.keySet())
            if(entries.get(key).size()==0)
                removable.add(key);
        for(String key : removable){
            entries.remove(key);
            int index = hierarchy.indexOf(key);
            if(index>=0){
                hierarchy.remove(index);
                colors.remove(index);
            }
        }

        // Snapshot of the remaining brand and chapter sections before the precision sections are
        // added. Its size is passed to the adapter as brandOffset.
        ArrayList<String> sections = new ArrayList<String>();
        for(String key : entries.keySet())
            sections.add(key);
        int brandOffset = sections.size();

        for(String key: precision.keySet()) {
            ArrayList<Integer> articleIds = precision.get(key);
            // The "#-1" gives the header name the name#id shape of item strings, with -1 in the id
            // place.
            String sectionName = key+"#-1";
            hierarchy.add(sectionName);
            colors.add(getActivity().getResources().getColor(R.color.idx_defaultbgcolor));

            if(articleIds==null)
                continue;
            for(Integer i : articleIds) {
                ArrayList<String> l = entries.get(sectionName);
                if(l==null) {
                    l = new ArrayList<String>();
                    entries.put(sectionName, l);
                }
                String v  = null;
                // Finds the article's item string by full-string regex. With hash keys,
                // "Title#42#abc12345" matches id 42, since the key must be a lowercase letter and
                // then seven lowercase letters or digits. An id with no match is logged and
                // skipped.
                for(String existing : all)
                    if(existing.matches("[^#]+#"+i.intValue() +
                                (main.hasHashKeys() ? "#[a-z][a-z0-9]{7}" : ""))){
                        v = existing;
                        break;
                    }
                if(v==null) {
                    Log.e("SOLNORIX", "Unable to find precision for article id="+i.intValue());
                    continue;
                }
                l.add(v);

                // the article now belongs to its precision section only
                for(String k: sections) {
                    ArrayList<String> l2 = entries.get(k);
                    if(l2!=null && l2.contains(v))
                        l2.remove(v);
                }
            }
        }

        // The starred chapters are passed to the adapter with the sections, colors, entries and
        // the article-to-chapter map.
        ArrayList<String> starred = ((MainActivity)getActivity()).getStarredChapters();
        listView = (PinnedSectionListView) view.findViewById(R.id.wordlist);
        listView.setShadowVisible(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        adapter = new ChapterAdapter(getActivity(), listView,
                R.layout.colored_listitem, getActivity(), hierarchy,
                colors, entries, starred,
                false, true, articlesMap, brandOffset);
        // One header row plus one row per brand. It is 1 when there are no brands.
        adapter.brandSectionSize = 1 + brands.size();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The back button hands navigation to the activity.
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity)getActivity()).goBack();
            }
        });

        ((TextView)view.findViewById(R.id.wh_titleview)).setText(getArguments().getString("name"));
        
        return view;
    }

    /**
     * The search callbacks are part of SearchCallback and do nothing on this page.
     */
    @Override
    public void onSearch(String newSearch) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // type 1 marks a section header row.
        IndexItem index = ((IndexItem)listView.getAdapter().getItem(position));
        // headers are not clickable
        if(index.type==1) 
            return;

        SearchCallback newFragment;
        // Rows before the end of the brand block are brand rows; every later row is an article.
        if(index.row < 1 + brands.size()) {
            DrugInfo entry = null;
            // Picks a brand whose idMedCom matches and that has a dosing row (idAf above 0); if
            // several match, the last one wins. A brand without dosing data ignores the tap.
            for(DrugInfo ent : brands) {
                if(ent.idMedCom==index.id && ent.idAf > 0)
                    entry = ent;
            }
            if(entry==null) 
                return;
            
            // The dosing page gets the brand's data as a nested bundle under "usage".
            DrugUsageFragment frag = new DrugUsageFragment();
            newFragment = frag;
            Bundle b = new Bundle();
            b.putBundle("usage", entry.toBundle());
            frag.setArguments(b);
        }
        else
            newFragment = ArticleFragment.newInstance(index.id, index.parentId, index.title, index.hashKey);

        ((MainActivity)getActivity()).showFragment(newFragment);
    }

}
