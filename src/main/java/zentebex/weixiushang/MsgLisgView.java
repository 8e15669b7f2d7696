/*
 * A ListView that adds a header holding a hidden loading indicator. When scrolling stops while the
 * first visible position is 0, it shows the indicator and calls ILoadingListener.onLoading.
 * isLoading blocks further triggers until the caller calls loadComplete. setInterface must be
 * called before the first such stop, because the listener is called without a null check.
 */
package zentebex.weixiushang;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class MsgLisgView extends ListView implements AbsListView.OnScrollListener {
    View header;//顶部布局文件；
    int firstVisiItem;
    boolean isLoading;
    ILoadingListener iLoadingListener;
    int allCount;
    int lastVisiItem;
    public MsgLisgView(Context context) {
        super(context);
        initView(context);
    }

    public MsgLisgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MsgLisgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        header = LayoutInflater.from(context).inflate(R.layout.z_msg_header, null);
        header.findViewById(R.id.loading_msg).setVisibility(GONE);
        addHeaderView(header);
        setOnScrollListener(this);//注册滚动监听
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int countVisiItem, int allCount) {
        // Position 0 is the header row, so 0 here means the list is scrolled to its top.
        this.firstVisiItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (firstVisiItem == 0 && scrollState == SCROLL_STATE_IDLE) {//滑动到顶端并且停止滑动
            Log.w("haha", "最顶端");
            System.out.println("滑动到了最顶端");
            // Without this guard, each idle stop at the top would fire onLoading again while a
            // load is still running.
            if (!isLoading) {
                isLoading = true;
                header.findViewById(R.id.loading_msg).setVisibility(View.VISIBLE);
                Log.w("hoho", "找到了布局");
                iLoadingListener.onLoading();
            }
        }
    }

    public void loadComplete() {
        isLoading = false;
        header.findViewById(R.id.loading_msg).setVisibility(GONE);
    }
    //设置加载监听
    public void setInterface(ILoadingListener iLoadingListener){
        this.iLoadingListener=iLoadingListener;
    }
    //数据加载回调类
   public interface ILoadingListener{

     void onLoading();
   }


}
