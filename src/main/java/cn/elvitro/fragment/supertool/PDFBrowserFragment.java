/*
 * Works in two modes chosen by the filePath argument. When it is empty, the fragment lists the
 * names of the .pdf files in the app's external files directory, and tapping one opens a new
 * instance of this fragment for that file. Otherwise the file is opened with PdfRenderer, and a
 * list shows each page as a bitmap as wide as the screen. The renderer stays in a field from
 * showPages until onDestroyView closes it, because the page adapter opens pages from it as rows
 * are drawn.
 */
package cn.elvitro.fragment.supertool;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.widget.GeneralHeadLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF浏览：有路径时逐页显示该 PDF；路径为空时列出应用外部文件目录（下载的目录）中的 PDF，点击打开
 */
public class PDFBrowserFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String filePath;
    private String mParam2;
    /**
     * Set only when a file opened in page mode; the page adapter reads it for its count and for
     * every row.
     */
    private PdfRenderer pdfRenderer;

    public static PDFBrowserFragment newInstance(String filePath, String param2) {
        PDFBrowserFragment fragment = new PDFBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, filePath);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PDFBrowserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_browser, container, false);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ListView lvContent = (ListView) view.findViewById(R.id.lvContent);
        // An empty or null path picks list mode; anything else is treated as a file to render.
        if (TextUtils.isEmpty(filePath)) {
            generalHeadLayout.setTitle(getString(R.string.pdf_title));
            showFileList(lvContent, view.findViewById(R.id.tvEmpty));
        } else {
            generalHeadLayout.setTitle(new File(filePath).getName());
            showPages(lvContent);
        }
        return view;
    }

    private void showFileList(ListView lvContent, View tvEmpty) {
        // The suffix check is case-insensitive, so "a.PDF" is listed as well as "a.pdf".
        File[] files = getActivity().getExternalFilesDir(null).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".pdf");
            }
        });
        // pdfList and names are filled in the same order, so a tapped position maps to the file
        // whose name it shows.
        final List<File> pdfList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed; the lists then stay empty
        // and the empty view shows.
        if (files != null) {
            for (File file : files) {
                pdfList.add(file);
                names.add(file.getName());
            }
        }
        tvEmpty.setVisibility(pdfList.isEmpty() ? View.VISIBLE : View.GONE);
        lvContent.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MineControllerActivity) getActivity()).showFragment(
                        PDFBrowserFragment.newInstance(pdfList.get(position).getAbsolutePath(), ""), true);
            }
        });
    }

    private void showPages(ListView lvContent) {
        try {
            // Opening can fail with an IOException or a RuntimeException; either way a toast shows
            // and the list is left without an adapter.
            pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getActivity(), "无法打开文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // Pages are rendered at the screen's pixel width, and each page's height keeps its aspect
        // ratio.
        final int width = getResources().getDisplayMetrics().widthPixels;
        lvContent.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pdfRenderer.getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as ImageViews, but every call still renders a new
                // bitmap for its page.
                ImageView imageView = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
                imageView.setAdjustViewBounds(true);
                // PdfRenderer allows only one page open at a time, so the page is closed before
                // getView returns.
                PdfRenderer.Page page = pdfRenderer.openPage(position);
                // Height is width × pageHeight / pageWidth in integer math: width 1080 and a
                // 595×842 page give 1080×842/595 = 1528. The two max(1, …) guards prevent division
                // by zero and a zero-height bitmap.
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())),
                        Bitmap.Config.ARGB_8888);
                // Filled with white first, because render draws onto the bitmap's existing pixels
                // and transparent page areas would otherwise stay transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Null in list mode or after a failed open; it is cleared after closing so a second call
        // does nothing.
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        super.onDestroyView();
    }
}
