/*
 * Shows a paged, pull-to-refresh list of PDF files, filtered by company, category or product and
 * by the search bar text, and downloads a file when its row is tapped. onViewCreated fetches the
 * filter conditions once, wires pull refresh and load-more, then schedules the first refresh.
 * Every load goes through getPdfList, whose result goes to fillData or loadFailed, keyed on the
 * shared page counter. The filter lists are built in AsyncTasks from the fetched conditions and
 * fill one drop-down window shared by three checkboxes. EventBus messages trigger favouriting and
 * unfavouriting, and onDestroyView cancels this fragment's requests, unregisters and unbinds the
 * views.
 */
package cn.elvitro.fragment.other;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cn.elvitro.R;
import cn.elvitro.adapter.ProjectFileAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DeviceFileConditionReturn;
import cn.elvitro.entity.DevicePdfListReturn;
import cn.elvitro.fragment.supertool.PDFBrowserFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.RDropDownPopWindow;
import cn.elvitro.widget.SearchBarTitle;

import com.squareup.okhttp.Request;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 说明:项目资料
 */
public class ProjectPDFFragment extends Fragment {
    /**
     * Argument keys: the first carries the int that becomes mode, the second the string kept in
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Bind(R.id.ivBack)
    ImageView ivBack;
    @Bind(R.id.searchBar)
    SearchBarTitle searchBar;
    @Bind(R.id.generalHeadLayout)
    RelativeLayout generalHeadLayout;
    @Bind(R.id.cbCompany)
    CheckBox cbCompany;
    @Bind(R.id.cbCategory)
    CheckBox cbCategory;
    @Bind(R.id.cbProductName)
    CheckBox cbProductName;
    @Bind(R.id.llCondition)
    LinearLayout llCondition;
    @Bind(R.id.line)
    View line;
    @Bind(R.id.lvContent)
    ListView lvContent;
    @Bind(R.id.loadMoreContainer)
    LoadMoreListViewContainer loadMoreContainer;
    @Bind(R.id.ptrFrame)
    PtrClassicFrameLayout ptrFrame;
    /**
     * 1 loads the favourites list through getMyFavFile; any other value, including the default -1,
     * loads getDeviceFile.
     */
    private int mode = -1; // 1 为收藏列表
    private String mParam2;
    private ProjectFileAdapter projectFileAdapter;
    private RDropDownPopWindow dropDownPopWindow;
    /**
     * 1-based page number shared by pull refresh (resets to 1), load-more (increments) and
     * loadFailed (steps back).
     */
    private int page = 1;
    /**
     * Both start empty and are sent as they stand in every list request until a drop-down pick
     * sets them.
     */
    private String categoryId = "", companyId = "";
    private List<DevicePdfListReturn.PDFEntity> pdfFileList = new ArrayList<>();
    private ArrayList<String> companyDataStringList;
    private ArrayList<String> productCategoryStringList;
    private ArrayList<String> productNameStringList;
    private ArrayList<DeviceFileConditionReturn.ConditionEntity> productCategoryList;
    private ArrayList<DeviceFileConditionReturn.ConditionEntity> productNameList;
    private String keyword = "";
    private List<DeviceFileConditionReturn.ConditionEntity> companyDataEntityList;

    /**
     * param1 becomes mode (1 for favourites) and param2 becomes mParam2, both read back in
     * onCreate.
     */
    public static ProjectPDFFragment newInstance(int param1, String param2) {
        ProjectPDFFragment fragment = new ProjectPDFFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProjectPDFFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mode stays -1, so the device file list is loaded.
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_project_pdf, container, false);
        ButterKnife.bind(this, view);
        // Registers the collectFile and cancelCollectFile subscribers; onDestroyView must
        // unregister to match.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getSearchCondition returns at once and fills the filters later. initPull installs the
        // refresh handler that the refresh scheduled by initView ends up calling.
        getSearchCondition();
        initPull();
        initView();
    }

    private void initView() {
        dropDownPopWindow = new RDropDownPopWindow(getActivity());
        // The pick applies to whichever checkbox is checked. position indexes the entity list that
        // is built in step with the names shown. If none is checked, only the refresh runs.
        dropDownPopWindow.onItemSeletedListener(new RDropDownPopWindow.OnItemSelectedListener() {
            @Override
            public void onItemClick(int position) {
                if (cbCompany.isChecked()) {
                    // companyDataEntityList comes from GetCompanyTask. Its order matches
                    // companyDataStringList, so the shown index picks the right entity.
                    companyId = companyDataEntityList.get(position).getId();
                    // The old company's category or product, and its product names, no longer apply.
                    categoryId = "";
                    productNameStringList = null;
                    // Builds the chosen company's categories in the background. The refresh below
                    // runs without waiting for it.
                    GetCategoryTask getCategoryTask = new GetCategoryTask();
                    getCategoryTask.execute(companyId);
                } else if (cbCategory.isChecked()) {
                    categoryId = productCategoryList.get(position).getId();
                    // Builds the product list for the chosen category, read when cbProductName
                    // opens the drop-down.
                    GetProductNameTask getProductNameTask = new GetProductNameTask();
                    getProductNameTask.execute(categoryId);
                } else if (cbProductName.isChecked()) {
                    // The product's id is stored in categoryId, replacing the category's id, so
                    // the next request sends it in the category slot.
                    categoryId = productNameList.get(position).getId();
                }
                refresh();
            }
        });

        // keyword stores the text, but getPdfList reads searchBar.getValue() when it builds each
        // request.
        searchBar.configSearhchedListener(new SearchBarTitle.SearchActionListener() {
            @Override
            public void searched(String content) {
                keyword = content;
                refresh();
            }
        });
        refresh();
    }

    /**
     * Sets page to 1, then starts a pull refresh 500 ms later on the calling thread's looper,
     * unless the views are unbound by then. onRefreshBegin sets page to 1 again and loads.
     */
    private void refresh() {
        page = 1;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (ptrFrame != null) {
                    ptrFrame.autoRefresh();
                }
            }
        }, 500);
    }

    /**
     * 初始化下拉刷新和上拉加载更多的控件
     */
    private void initPull() {
        // Allows a pull only when lvContent is scrolled to its top, so pulling down mid-list
        // scrolls instead.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvContent, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                getPdfList();
            }
        });
        loadMoreContainer.useDefaultHeader();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // page is raised before the request. loadFailed lowers it again if the request
                // fails.
                page++;
                getPdfList();
            }
        });

    }

    private void getPdfList() {
        // Both branches pass the same filters and share identical success and failure handling.
        // Only the endpoint differs.
        if (1 == mode) {
            // The trailing this tags the request, so OkHttpClientManager.cancelTag(this) in
            // onDestroyView targets it.
            ApiService.getMyFavFile(page, companyId, categoryId, searchBar.getValue(), new OkHttpClientManager.ResultCallback<DevicePdfListReturn>(getActivity()) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
                    loadFailed();
                }

                @Override
                public void onResponse(DevicePdfListReturn response) {
                    // Status 0 means success. Any other status shows the server message and calls
                    // loadFailed, so the refresh or load-more indicator stops.
                    if (response.getStatus() == 0) {
                        fillData(response.getData());
                    } else {
                        Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        loadFailed();
                    }
                }
            }, this);
        } else {
            ApiService.getDeviceFile(page, companyId, categoryId, searchBar.getValue(), new OkHttpClientManager.ResultCallback<DevicePdfListReturn>(getActivity()) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
                    loadFailed();
                }

                @Override
                public void onResponse(DevicePdfListReturn response) {
                    if (response.getStatus() == 0) {
                        fillData(response.getData());
                    } else {
                        Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        loadFailed();
                    }
                }
            }, this);
        }

    }

    /**
     * Flat list of all filter conditions, typed company, category or device and linked by
     * parent_id. It is set once by getSearchCondition and read by the AsyncTasks.
     */
    private List<DeviceFileConditionReturn.ConditionEntity> mFileConditions;

    private void getSearchCondition() {
        // onError does nothing, so a failed fetch leaves mFileConditions and every filter list
        // null.
        ApiService.getDeviceFileCondition("", new OkHttpClientManager.ResultCallback<DeviceFileConditionReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DeviceFileConditionReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    mFileConditions = response.getData();
                    if (mFileConditions != null) {
                        GetCompanyTask getCompanyTask = new GetCompanyTask();
                        getCompanyTask.execute("");
                    }
                } else
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, this);

    }

    class SearchTask extends AsyncTask<String, Void, List<DeviceFileConditionReturn.ConditionEntity>> {

        @Override
        protected List<DeviceFileConditionReturn.ConditionEntity> doInBackground(String... strings) {
            companyDataEntityList = new ArrayList<>();
            companyDataStringList = new ArrayList<>();
            if (mFileConditions != null) {
                for (DeviceFileConditionReturn.ConditionEntity entity : mFileConditions) {
                    if ("company".equals(entity.getType())) {
                        companyDataStringList.add(entity.getName());
                        companyDataEntityList.add(entity);
                    }
                }

            }
            return companyDataEntityList;
        }

        @Override
        protected void onPostExecute(List<DeviceFileConditionReturn.ConditionEntity> conditionEntities) {
            super.onPostExecute(conditionEntities);
        }
    }

    /**
     * Rebuilds the company names and entities from mFileConditions off the main thread,
     * index-aligned. For example, conditions [company A, category X, company B] give names [A, B].
     * The results are written straight into the fields, and onPostExecute adds nothing.
     */
    class GetCompanyTask extends AsyncTask<String, Void, List<DeviceFileConditionReturn.ConditionEntity>> {

        @Override
        protected List<DeviceFileConditionReturn.ConditionEntity> doInBackground(String... strings) {
            companyDataEntityList = new ArrayList<>();
            companyDataStringList = new ArrayList<>();
            if (mFileConditions != null) {
                for (DeviceFileConditionReturn.ConditionEntity entity : mFileConditions) {
                    if ("company".equals(entity.getType())) {
                        companyDataStringList.add(entity.getName());
                        companyDataEntityList.add(entity);
                    }
                }
            }

            return companyDataEntityList;
        }

        @Override
        protected void onPostExecute(List<DeviceFileConditionReturn.ConditionEntity> conditionEntities) {
            super.onPostExecute(conditionEntities);
        }
    }

    /**
     * Keeps entries of type category whose parent_id equals strings[0], the chosen company id. For
     * example, with company id 3 it keeps every category whose parent_id is 3. The fields are
     * replaced with fresh lists before filtering.
     */
    class GetCategoryTask extends AsyncTask<String, Void, List<DeviceFileConditionReturn.ConditionEntity>> {

        @Override
        protected List<DeviceFileConditionReturn.ConditionEntity> doInBackground(String... strings) {
            productCategoryList = new ArrayList<>();
            productCategoryStringList = new ArrayList<>();
            if (mFileConditions != null && mFileConditions.size() > 0) {
                for (DeviceFileConditionReturn.ConditionEntity entity : mFileConditions) {
                    // strings[0] is dereferenced, so execute must pass a non-null id.
                    if ("category".equals(entity.getType()) && strings[0].equals(entity.getParent_id())) {
                        productCategoryStringList.add(entity.getName());
                        productCategoryList.add(entity);
                    }
                }
            }

            return productCategoryList;
        }

        @Override
        protected void onPostExecute(List<DeviceFileConditionReturn.ConditionEntity> conditionEntities) {
            super.onPostExecute(conditionEntities);
        }
    }

    /**
     * Same filtering as GetCategoryTask, but it keeps type device entries under the chosen
     * category id.
     */
    class GetProductNameTask extends AsyncTask<String, Void, List<DeviceFileConditionReturn.ConditionEntity>> {

        @Override
        protected List<DeviceFileConditionReturn.ConditionEntity> doInBackground(String... strings) {
            productNameList = new ArrayList<>();
            productNameStringList = new ArrayList<>();
            if (mFileConditions != null && mFileConditions.size() > 0) {
                for (DeviceFileConditionReturn.ConditionEntity entity : mFileConditions) {
                    if ("device".equals(entity.getType()) && strings[0].equals(entity.getParent_id())) {
                        productNameStringList.add(entity.getName());
                        productNameList.add(entity);
                    }
                }
            }

            return productNameList;
        }

        @Override
        protected void onPostExecute(List<DeviceFileConditionReturn.ConditionEntity> productNameList) {
            super.onPostExecute(productNameList);
        }
    }

    /**
     * Page 1 replaces the list, installs a new adapter and ends the pull refresh. Later pages
     * append and notify. loadMoreFinish reports whether the page was empty and whether more may
     * follow, which holds only when exactly PAGEROWS rows came back; a shorter page stops further
     * load-more.
     */
    private void fillData(List<DevicePdfListReturn.PDFEntity> tempDataList) {
        if (page == 1) {
            // The response's list becomes pdfFileList and is shared with the adapter. Later pages
            // append to this same list object.
            pdfFileList = tempDataList;
            projectFileAdapter = new ProjectFileAdapter(getActivity(), pdfFileList);

            lvContent.setAdapter(projectFileAdapter);
            ptrFrame.refreshComplete();
        } else {
            // Relies on projectFileAdapter having been created by an earlier page-1 load.
            pdfFileList.addAll(tempDataList);
            projectFileAdapter.notifyDataSetChanged();
        }
        loadMoreContainer.loadMoreFinish(tempDataList.isEmpty(), tempDataList.size() == ApiService.PAGEROWS);


    }

    /**
     * A failed page-1 load ends the pull refresh. A failed later page ends the footer's loading and
     * steps page back, so the next load-more asks for that page again.
     */
    private void loadFailed() {
        if (page == 1) {
            ptrFrame.refreshComplete();
        } else {
            page--;
            // Reports a non-empty result with more data, so the footer stays able to load again.
            loadMoreContainer.loadMoreFinish(false, true);
        }
    }

    @OnClick({R.id.ivBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
        }
    }

    @OnCheckedChanged({R.id.cbCompany, R.id.cbCategory, R.id.cbProductName})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored, so only a newly checked box opens the drop-down.
        if (!isChecked) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.cbCompany:
                // Unchecking the other boxes re-enters this method with isChecked false and
                // returns at once. A company pick also resets both lower labels, since those
                // choices depend on the company.
                cbCategory.setChecked(false);
                cbCategory.setText("产品类别");
                cbProductName.setText("产品名称");
                cbProductName.setChecked(false);
                // The list passed here may still be null if its AsyncTask has not run, or after a
                // company pick cleared product names.
                dropDownPopWindow.fillData(0, cbCompany, companyDataStringList);
                dropDownPopWindow.showAsDropDown(llCondition);


                break;
            case R.id.cbCategory:
                cbCompany.setChecked(false);
                cbProductName.setChecked(false);
                cbProductName.setText("产品名称");
                dropDownPopWindow.fillData(0, cbCategory, productCategoryStringList);
                dropDownPopWindow.showAsDropDown(llCondition);

                break;

            case R.id.cbProductName:
                cbCategory.setChecked(false);
                cbCompany.setChecked(false);
                dropDownPopWindow.fillData(0, cbProductName, productNameStringList);
                dropDownPopWindow.showAsDropDown(llCondition);

                break;
        }
    }


    @OnItemClick(R.id.lvContent)
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // The dialog cannot be cancelled by tapping outside it, and it is dismissed in the
        // download's onResponse or onError.
        LoadingDialog.getInstance().show(getActivity()).configOutSideCancelable(false);
        // position indexes pdfFileList, the list the adapter shows, so a row's file is looked up
        // directly.
        downLoadFile(pdfFileList.get(position).getDownloadUrl(), position);
    }

    //收藏文件
    @Subscriber(tag = "collectFile")
    public void collect(String id) {
        collect(false, id);
    }

    //取消收藏文件
    @Subscriber(tag = "cancelCollectFile")
    public void cancelCollectFile(String id) {
        collect(true, id);
    }

    /**
     * isCancel selects between adding and removing on the server and picks which success toast to
     * show.
     */
    private void collect(final boolean isCancel, String id) {
        ApiService.collectFile(isCancel, id, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), isCancel ? "取消收藏成功" : "收藏成功!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    // 开始下载文件
    public void downLoadFile(String url, final int position) {
        // Saves into the app's external files directory. That path is shown in the success toast.
        File sdfile = getActivity().getExternalFilesDir(null);
        final String cachePath = sdfile.getAbsolutePath();
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, cachePath, new OkHttpClientManager.ResultCallback<String>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.getInstance().dismiss();
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            public void onResponse(String response) {
                LoadingDialog.getInstance().dismiss();
                // Only type 2 opens in PDFBrowserFragment, which is given the string from
                // onResponse and needs the host to be MineControllerActivity. Other types only get
                // the toast.
                switch (pdfFileList.get(position).getType()) {
                    case 2:

                        ((MineControllerActivity) getActivity()).showFragment(PDFBrowserFragment.newInstance(response, ""), true);
                        break;
                }
                Toast.makeText(getActivity(), "文件已下载至" + cachePath + ",请注意查看!", Toast.LENGTH_SHORT).show();

            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        // Tagged requests are cancelled and EventBus unregistered before the views are unbound.
        // unbind nulls every bound field, which refresh's ptrFrame null check relies on.
        OkHttpClientManager.cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

}
