/*
 * Builds the side menu list and maps each chosen entry to a content fragment that MainActivity
 * displays. generateMenuListItems fills items with ItemOption rows, some of them gated by boolean
 * resources, and onActivityCreated builds the adapter from that list. A click, or a call to
 * changeItemFromButton from outside, resolves an Options value through getNewFragmentToChange.
 * That method creates each fragment lazily and keeps it in fragmentsStore keyed by the enum
 * ordinal. Reopening a section therefore reuses the same fragment instance and whatever state it
 * kept, and switchFragment hands it to the hosting MainActivity.
 */
package co.solvalor.yelinformatica.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.solvalor.yelinformatica.MainActivity;
import co.solvalor.yelinformatica.MyApplication;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.item.ItemOption;

import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que crea el menú principal de la app
 */

public class MenuFragment extends ListFragment {

    /**
     * Ordinals are the fragmentsStore keys; the order of entries in the menu comes from
     * generateMenuListItems, not from this declaration.
     */
    public enum Options {
        MAIN_BENEFITS, EXCLUSIVE_BENEFITS,
        COUPONS_USED, PROFILE, RAFFLE, SUGGESTION, FAVORITES,
        BENEFITS_BY_CATEGORY, BENEFITS_BY_ZONE, QUESTIONS
    }

    private List<Item> items = null;
    /**
     * Holds one fragment per Options ordinal, created on first selection and kept for the life of
     * this menu fragment.
     */
    private SparseArray<Fragment> fragmentsStore = null;  //Store fragments

    public MenuFragment() {
        fragmentsStore = new SparseArray<Fragment>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_menu_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The items must exist before the adapter is built from them, and getString needs the
        // fragment attached, which holds by onActivityCreated.
        generateMenuListItems();
        AdapterGeneric adapGeneric = new AdapterGeneric(getActivity(), items);
        setListAdapter(adapGeneric);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {

        Fragment newContent = null;

        // List positions differ from Options ordinals because optional entries may be missing, so
        // the option is read from the row's own data. The bounds and type checks make a click on
        // any other row do nothing.
        if (items != null && items.size() > position &&
                items.get(position) instanceof ItemOption) {

            Options option = ((ItemOption.OptionData) items.get(position).getData()).getOption();
            newContent = getNewFragmentToChange(option);
        }

        if (newContent != null) {
            switchFragment(newContent);
        }
    }

    /**
     * Returns the stored MAIN_BENEFITS fragment if there is one. Otherwise it returns a fresh
     * MainBenefitsFragment that is not put in fragmentsStore, so a later menu selection of that
     * option creates and stores a separate instance.
     */
    public Fragment getMainFragment() {
        return fragmentsStore.get(Options.MAIN_BENEFITS.ordinal(), new MainBenefitsFragment());
    }

    /**
     * Lets other code switch sections by option, using the same lazy creation and caching as a
     * menu click.
     */
    public void changeItemFromButton(Options option) {

        Fragment newContent = getNewFragmentToChange(option);

        if (newContent != null) {
            switchFragment(newContent);
        }
    }

    /**
     * Creates the option's fragment only if none is stored, then returns the stored one; every
     * Options constant has a case, so the result is never null.
     */
    private Fragment getNewFragmentToChange(Options option) {

        switch (option) {
            case MAIN_BENEFITS:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new MainBenefitsFragment());
                break;

            case EXCLUSIVE_BENEFITS:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new ExclusiveBenefitsFragment());
                break;

            case COUPONS_USED:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new CouponsUsedFragment());
                break;
            case PROFILE:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new ProfileFragment());
                break;
            case RAFFLE:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new RaffleFragment());
                break;

            case SUGGESTION:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new SuggestionFragment());
                break;

            case FAVORITES:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new FavouriteFragment());
                break;

            case BENEFITS_BY_CATEGORY:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new BenefitsCategoryFragment());
                break;

            case BENEFITS_BY_ZONE:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new BenefitsZoneFragment());
                break;

            case QUESTIONS:
                if (fragmentsStore.get(option.ordinal()) == null)
                    fragmentsStore.append(option.ordinal(), new QuestionFragment());
                break;
        }

        return fragmentsStore.get(option.ordinal());
    }

    /**
     * Does nothing when the fragment is detached or hosted by an activity other than MainActivity.
     */
    private void switchFragment(Fragment fragment) {

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(fragment);
        }
    }

    private void generateMenuListItems() {

        items = new ArrayList<Item>();

        // One ItemOption and one OptionData are reused as templates: after each change, copy() is
        // added to the list rather than the templates themselves.
        ItemOption option = new ItemOption();
        ItemOption.OptionData data = new ItemOption.OptionData();

        data.setName(getString(R.string.main_benefits));
        data.setOption(Options.MAIN_BENEFITS);
        option.setData(data.copy());
        items.add(option.copy());
        Context context = MyApplication.getAppContext();

        // Exclusive benefits, raffles and suggestions appear only when their boolean resources are
        // true; the order of the blocks below is the order of the menu.
        if(context.getResources().getBoolean(R.bool.seccion_beneficios_exclusivos)) {
            data.setName(getString(R.string.exclusive_benefits));
            data.setOption(Options.EXCLUSIVE_BENEFITS);
            option.setData(data.copy());
            items.add(option.copy());
        }

        data.setName(getString(R.string.benefits_by_category));
        data.setOption(Options.BENEFITS_BY_CATEGORY);
        option.setData(data.copy());
        items.add(option.copy());

        data.setName(getString(R.string.benefits_by_zone));
        data.setOption(Options.BENEFITS_BY_ZONE);
        option.setData(data.copy());
        items.add(option.copy());

        data.setName(getString(R.string.favourite));
        data.setOption(Options.FAVORITES);
        option.setData(data.copy());
        items.add(option.copy());

        data.setName(getString(R.string.coupons));
        data.setOption(Options.COUPONS_USED);
        option.setData(data.copy());
        items.add(option.copy());
        if(context.getResources().getBoolean(R.bool.seccion_sorteos)) {
            data.setName(getString(R.string.raffles));
            data.setOption(Options.RAFFLE);
            option.setData(data.copy());
            items.add(option.copy());
        }

        data.setName(getString(R.string.profile));
        data.setOption(Options.PROFILE);
        option.setData(data.copy());
        items.add(option.copy());

        data.setName(getString(R.string.questions));
        data.setOption(Options.QUESTIONS);
        option.setData(data.copy());
        items.add(option.copy());

        if(context.getResources().getBoolean(R.bool.seccion_sugerencias)) {
            data.setName(getString(R.string.suggestions));
            data.setOption(Options.SUGGESTION);
            option.setData(data.copy());
            items.add(option.copy());
        }

    }
}
