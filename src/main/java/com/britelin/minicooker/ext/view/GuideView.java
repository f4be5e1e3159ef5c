/*
 * Dims the whole activity window with a full-screen overlay and cuts see-through holes over one
 * target view and any extra "assist" views. It then draws a curved arrow at the target, a boxed
 * multi-line tip, and an optional boxed next-step label. The caller sets the target, tip text and
 * listeners through the setters, then calls show, which adds the overlay to the window's decor
 * layout; dismiss removes it and resets the targets. Each onDraw reads the targets' window
 * positions into hvLocation and the assist location array. onTouchEvent hit-tests the down event
 * against those stored rectangles and the stored next-step box, so touches match the last drawn
 * frame.
 */
package com.britelin.minicooker.ext.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.britelin.minicooker.listener.GuideViewHViewOnClickListener;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.DensityUtil;

public class GuideView extends View {
    private Activity mContext;
    private FrameLayout decorFrameLayout;
    Bitmap bgBitmap;
    Canvas bgCanvas;
    Paint bgPaint;
    Paint paint;

    private String tipContent;
    private View highView;
    Paint highLightP;
    private int highW;
    private int highH;
    private GuideViewHViewOnClickListener guideViewHViewOnClickListener;
    /**
     * True places the arrow and tip above the highlight, false below; it is set only by show.
     */
    private boolean upOrDown = false;
    /**
     * When false, touches that miss every target are consumed so the screen below cannot be used;
     * when true they pass through.
     */
    private boolean isClickGoDown = false;
    private int mWidth;
    private int mHeight;
    private View[] assistHighViews;
    private int[] assistHighViewsWidth;
    private int[] assistHighViewsHeight;
    private int[][] assistHighViewsLocation;//各辅助高亮区域左上角坐标
    private GuideViewHViewOnClickListener[] assistHighViewsListener;
    public  int[] hvLocation = new int[2];//高亮区域上左角坐标
    private boolean isNext=false;
    String nextText="下一步";
    /**
     * Baseline-left point of the next-step label as last drawn; onTouchEvent hit-tests against it
     * together with nextWh.
     */
    private int[] nextLocation;
    private GuideViewHViewOnClickListener nextListener;
    /**
     * Width and height of the next-step label as last drawn: text size times character count, and
     * text size.
     */
    int[] nextWh;


    public GuideView(Activity context) {
        this(context, null);
    }

    public GuideView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // 开启硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The overlay's size comes from the decor view, not from this view's own layout pass.
        View decor = mContext.getWindow().getDecorView();
        if (decor instanceof FrameLayout) {
            decorFrameLayout = ((FrameLayout) decor);
            ViewTreeObserver vto = decorFrameLayout.getViewTreeObserver();
            // The window size is read once, at the decor's first pre-draw after construction, when
            // it has been laid out; until then bgCanvas stays null and onDraw draws only the dim
            // background.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    decorFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    mHeight = decorFrameLayout.getHeight();
                    mWidth = decorFrameLayout.getWidth();
                    // A zero width or height leaves bgCanvas null, so onDraw keeps returning
                    // early.
                    if (mWidth > 0 && mHeight > 0) {
                        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
                        bgBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                        bgCanvas = new Canvas(bgBitmap);
                    }
                    // Returning true lets the current draw pass go ahead.
                    return true;
                }
            });
        } else {
            LogUtil.w(mContext," getDecorView 不是 FrameLayout ");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha 102 of 255, about 40% black, is the dim layer that the highlight holes are cut
        // from.
        setBackgroundColor(Color.argb(102, 0, 0, 0));
        // Nothing but the dim layer is drawn until the constructor's pre-draw listener has created
        // bgBitmap and bgCanvas.
        if(bgCanvas==null){
            return;
        }
        //透明的高亮区域
        drawHV(canvas);
        paint=new Paint();
        // The tip text size is 20dp; the same value serves as line height and, times ten, as the
        // tip width.
        int upTextSize=DensityUtil.dp2px(mContext, 20);
        paint.setTextSize(upTextSize);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        int textHeight=upTextSize;

        if (upOrDown) {// 显示在高亮区域（上方）
            int[] ad = drawUp(canvas,hvLocation[0],hvLocation[1]);//画线和图标
            // The arrowhead's left corner, moved 200px left and 40px up, goes to CheckUtil with
            // the window size, the tip block size (ten text-size units wide, one text-size unit
            // per piece of the split tip) and 20; the point it returns is the tip's text origin.
            int[] location = CheckUtil.getNotCrossTheBorderLocation(
                    new int[]{mWidth,mHeight},
                    new int[]{ad[0]-200,ad[1]-40},// 线和图表结尾点
                    new int[]{upTextSize*10, XmjsTools.stringSpilt(tipContent,10).length*upTextSize},
                    20);
            // xywh is left, bottom baseline, width and height of the text block, the shape
            // getBorderPts expects.
            int[]xywh=drawUpText(canvas,tipContent,location[0],location[1],paint,textHeight);//画提示的字
            //框
            canvas.drawLines(getBorderPts(xywh[0],xywh[1],xywh[2],xywh[3],10,5),paint);
            //画下一步
            drawNext(xywh, canvas, paint);
        } else {// 显示在高亮区域（下方）
            // The downward arrow starts at the highlight's bottom edge.
            int[] ad = drawDown(canvas,hvLocation[0],hvLocation[1]+highH);
            // Same placement as the upward case, but the candidate point is 40px below the
            // arrowhead instead of above.
            int[] location = CheckUtil.getNotCrossTheBorderLocation(
                    new int[]{mWidth,mHeight},
                    new int[]{ad[0]-200,ad[1]+40},//线和图表结尾点
                    new int[]{upTextSize*10, XmjsTools.stringSpilt(tipContent,10).length*upTextSize},
                    20);
            int[]xywh=drawDownText(canvas,tipContent,location[0],location[1],paint,textHeight);//画提示的字
            //框
            canvas.drawLines(getBorderPts(xywh[0],xywh[1],xywh[2],xywh[3],10,5),paint);
            //画下一步
            drawNext(xywh, canvas, paint);
        }
    }


    private void drawNext(int[] xywh, Canvas canvas, Paint paint) {
        if(isNext){
            // Width allows one text-size unit per character; with 60px text a three-character
            // label is 180 by 60.
            nextWh=new int[]{(int) paint.getTextSize()*nextText.length(),(int) paint.getTextSize()};
            // Starts at 80% of the window width, one tip-box height below the tip's bottom
            // baseline; a baseline of 400 with a 120px tip gives y 520.
            nextLocation=new int[]{(int) (mWidth*0.8),xywh[1]+xywh[3]};
            // The returned point replaces the start point and is kept for hit testing in
            // onTouchEvent.
            nextLocation = CheckUtil.getNotCrossTheBorderLocation(
                    new int[]{mWidth,mHeight},
                    nextLocation,
                    new int[]{nextWh[0],nextWh[1]},
                    20);
            //画下一步的字体
            canvas.drawText(nextText,nextLocation[0],nextLocation[1],paint);
            //边框
            canvas.drawLines(getBorderPts(nextLocation[0],nextLocation[1],nextWh[0],nextWh[1],10,5),paint);
        }
    }

    //高亮区域的绘制
    private void drawHV(Canvas canvas) {
        highLightP = new Paint();
        highLightP.setColor(Color.YELLOW);
        highLightP.setAntiAlias(true);
        // bgBitmap is wiped to fully transparent before it is drawn over the view after each hole.
        clearCanvas(bgCanvas);
        // In CLEAR mode the yellow colour is never shown: each rectangle drawn erases the dim
        // background in this view's hardware layer, leaving a transparent hole.
        PorterDuffXfermode xfermode=new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        highLightP.setXfermode(xfermode);
        //高亮区绘制
        drawHv(highView,hvLocation,highW,highH,canvas);
        // *************绘制辅助高亮区域**************
        if(assistHighViews==null||assistHighViews.length==0){
            return;
        }
        // Locations are read from the assist views at draw time and stored, so hit tests in
        // onTouchEvent match the last frame. A null entry is not drawn and keeps (0, 0), size 0.
        for(int i=0;i<assistHighViews.length;i++){
            View assHV=assistHighViews[i];
            int w=assistHighViewsWidth[i];
            int h=assistHighViewsHeight[i];
            int[] loc=new int[2];
            if(assHV!=null) drawHv(assHV,loc,w,h,canvas);
            assistHighViewsLocation[i]=loc;
        }
    }

    /**
     * Writes hView's window position into location, which callers keep for hit testing, then
     * erases a w by h rectangle there. Sizes come from the stored values, so a view not yet
     * measured gives an empty hole; hView must be non-null, so setHighView has to be called before
     * the overlay draws.
     */
    private void drawHv(View hView,int[] location,int w,int h,Canvas canvas) {
        hView.getLocationInWindow(location);
        RectF rectF=new RectF(location[0],location[1],
                location[0]+w,location[1]+h);
        canvas.drawRoundRect(rectF,0f,0f,highLightP);
        canvas.drawBitmap(bgBitmap,0,0,bgPaint);
    }


    //画向上文字
    private int[] drawUpText(Canvas canvas, String text, int x, int y, Paint paint, int heightPix){
        int height=heightPix;
        int width=height*10;
        // Text of up to ten characters is one line at baseline y; longer text is split by
        // XmjsTools.stringSpilt with 10 and drawn upward so the last piece sits on y.
        if(text.length()>10){
            String[] strings=XmjsTools.stringSpilt(text,10);
            // c counts the lines still below the current one: with three pieces the baselines are
            // y-2h, y-h and y.
            int c=strings.length-1;
            for(int i=0;i<strings.length;i++){
               canvas.drawText(strings[i],x,y-c*height,paint);
               c--;
            }
            // y stays the bottom baseline, so the block spans from y minus lines times height to
            // y.
            return new int[]{x,y,width,strings.length*height};
        }else{
            canvas.drawText(text,x,y,paint);
            return new int[]{x,y,width,height};
        }
    }


    //画向下文字
    private int[] drawDownText(Canvas canvas, String text, int x, int y, Paint paint,int heightPix){
        int height=heightPix;
        int width=height*10;
        // Downward, the first baseline is y+height and each later piece goes one height lower; y
        // 300, height 60 and two pieces give baselines 360 and 420, and 420 is returned as the
        // bottom.
        if(text.length()>10){
            String[] strings=XmjsTools.stringSpilt(text,10);
            for(int i=0;i<strings.length;i++){
                canvas.drawText(strings[i],x,y+height+i*height,paint);
            }
            return new int[]{x,y+strings.length*height,width,strings.length*height};
        }else{
            canvas.drawText(text,x,y+height,paint);
            return new int[]{x,y+height,width,height};
        }
    }

    //画向上线
    private int[] drawUp(Canvas canvas,int x,int y) {
        Paint p=new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        p.setAntiAlias(true);
        Path path=new Path();
        // The curve starts 70% across the highlight's top edge, bends out 200px to the right and
        // ends 200px above, at the highlight's centre; x 100, y 500 and width 200 run from (240,
        // 500) to (200, 300).
        path.moveTo((int)(highW*0.7)+x,y);
        path.cubicTo(highW/2+x+200,y-400,highW/2+x+200,y+100,highW/2+x,y-100-100);
        //画图表
        int mx=highW/2+x;
        int my=y-100-100;
        // A 40px-wide triangle with its tip 10px above my marks the arrow end; the returned point
        // is its left corner, (180, 300) in that example.
        path.moveTo(mx-20,my);
        path.lineTo(mx+20,my);
        path.lineTo(mx,my-10);
        path.lineTo(mx-20,my);
        canvas.drawPath(path,p);
        return new int[]{mx-20,my};
    }


    //画向下线
    private int[] drawDown(Canvas canvas,int x,int y) {
        Paint p=new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        p.setAntiAlias(true);
        Path path=new Path();
        path.moveTo((int)(highW*0.7)+x,y);
        path.lineTo((int)(highW*0.7)+x,y+2);
        // Mirror of drawUp: the curve ends 200px below the highlight's bottom edge and the
        // triangle points down.
        path.cubicTo(highW/2+x+200,y+400,highW/2+x+200,y-100,highW/2+x,y+100+100);
        //画图表
        int mx=highW/2+x;
        int my=y+100+100;
        path.moveTo(mx-20,my);
        path.lineTo(mx+20,my);
        path.lineTo(mx,my+10);
        path.lineTo(mx-20,my);
        canvas.drawPath(path,p);
        return new int[]{mx-20,my};
    }


    /**
     * 得到边框的点
     *
     * @param x         x坐标
     * @param y         y坐标
     * @param w         框的宽度
     * @param h         框的高度
     * @param padding   框与内容的间距
     * @param thickness 框的厚度
     * @return float[] 框的点
     */
    public static float[] getBorderPts(float x, float y, int w, int h, int padding, int thickness) {
        // Each pass writes 16 floats, four segments of x0, y0, x1, y1 for top, bottom, left and
        // right, so thickness passes fill the array.
        float[] borderGroup = new float[16 * thickness];
        // jc starts at thickness/2 minus thickness and rises by one each pass, so each rectangle
        // is 1px larger on every side; with thickness 5 it runs -3 to 1.
        int jc = thickness / 2 - thickness;
        for (int i = 0; i < 16 * thickness; i += 16) {

            // The box spans y-h-padding to y+padding+10 because y is a text baseline; x 0, y 100,
            // w 200, h 20 and padding 10 give left -7, top 73, right 207, bottom 117 on the first
            // pass.
            float[] border = new float[]{x - padding - jc, y - h - padding - jc,
                    w + x + padding + jc, y - h - padding - jc,

                    x - padding - jc, padding + y + jc+10,
                    padding + x + jc + w, padding + y + jc+10,

                    x - padding - jc, y - h - padding - jc,
                    x - padding - jc, padding + y + jc+10,

                    w + x + padding + jc, y - h - padding - jc,
                    padding + x + jc + w, padding + y + jc+10};
            // 生成四条线段
            for (int l = 0, g = i; l < border.length; l++, g++) {
                borderGroup[g] = border[l];
            }
            jc++;
        }
        return borderGroup;
    }

    /**
     * 触摸事件
     *
     * @param event 触摸事件
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is tested; every other action goes to the final return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Strict comparisons make the edges miss. The highlight is checked first, then the
            // next-step label, then the assist views, and the first hit with a listener wins.
            if (event.getX() > hvLocation[0] && event.getX() < hvLocation[0] + highW
                    && event.getY() > hvLocation[1] && event.getY() < hvLocation[1] + highH) {//高亮区域
                if (guideViewHViewOnClickListener != null) {
                    guideViewHViewOnClickListener.onClick(this,event);
                    // Returning false leaves the down event unconsumed, so the parent can offer it
                    // to the views below; a hit with no listener falls on to the later checks.
                    return false ;
                }
            }

            // The label is hit-tested without its border padding: x from its left edge to left
            // plus width, y from baseline minus height down to the baseline.
            if(isNext&&nextListener!=null&&event.getX() > nextLocation[0] && event.getX() < nextLocation[0] + nextWh[0]// 下一步
                    && event.getY()<nextLocation[1] && event.getY()> nextLocation[1] -nextWh[1]){

                nextListener.onClick(this,event);
                return false ;
            }
            //辅助高亮区域
            if(assistHighViews!=null) {
                for (int i=0;i<assistHighViews.length;i++) {
                    // Without a listener array no assist view is tested; null listener entries are
                    // skipped.
                    if(assistHighViewsListener==null){
                        break;
                    }
                    if(assistHighViewsListener[i]==null){
                        continue;
                    }
                    int[] loc=assistHighViewsLocation[i];
                    int w=assistHighViewsWidth[i];
                    int h=assistHighViewsHeight[i];
                    if(event.getX() > loc[0] && event.getX() < loc[0] + w
                            && event.getY() > loc[1] && event.getY() < loc[1] + h){
                        assistHighViewsListener[i].onClick(this,event);
                        return false;
                    }
                }
            }
        }
        // Misses return true and swallow the touch unless isClickGoDown was set, in which case
        // false lets it go down.
        return !isClickGoDown;
    }

    //设置是否可以点击下一层
    public void isClickGoDown(boolean isClickGoDown) {
        this.isClickGoDown = isClickGoDown;
    }

    //设置提示文本
    public GuideView setTipContent(String tipContent) {
        this.tipContent = tipContent;
        return this;
    }

    //设置高亮区域
    public GuideView setHighView(View highlightView) {
        this.highView = highlightView;
        // The size is read once, at the highlight view's next pre-draw; until then highW and highH
        // keep their earlier values, 0 after construction or dismiss.
        highlightView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                highlightView.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = highlightView.getWidth();
                int height = highlightView.getHeight();
                setHighlightSize(width, height);
                return true;
            }
        });
        return this;
    }

    //设置其他高亮区域
    public GuideView setAssistHighViews(View[] assistHighViews) {
        this.assistHighViews = assistHighViews;
        if(assistHighViews==null){
            return this;
        }
        // Size and location arrays match the view array's length; a null view keeps width and
        // height 0, and its location stays null until drawHV runs.
        assistHighViewsWidth=new int[assistHighViews.length];
        assistHighViewsHeight=new int[assistHighViews.length];
        assistHighViewsLocation=new int[assistHighViews.length][];
        for(int i=0;i<this.assistHighViews.length;i++){
            final int index=i;
            if(assistHighViews[i]==null){
                continue;
            }
            assistHighViews[i].getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    GuideView.this.assistHighViews[index].getViewTreeObserver().removeOnPreDrawListener(this);
                    setAssistHighViewsSize(index,GuideView.this.assistHighViews[index].getWidth()
                            ,GuideView.this.assistHighViews[index].getHeight());
                    return true;
                }
            });
        }
        return this;
    }

    //显示（upOrDown 是否在高亮区域上方）
    public void show(boolean upOrDown) {
        // True draws the arrow and tip above the highlight.
        this.upOrDown = upOrDown;
        // MATCH_PARENT makes the overlay cover the decor layout; if the decor was not a
        // FrameLayout nothing is added and the overlay never appears.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (decorFrameLayout != null) {
            decorFrameLayout.addView(this, p);
        }
        this.invalidate();
    }

    //隐藏
    public void dismiss() {
        // The reset runs only when the decor is known; tipContent, nextText and bgBitmap are kept,
        // so the same instance can take new targets and be shown again.
        if (decorFrameLayout != null) {
            decorFrameLayout.removeView(this);

            highView = null;
            hvLocation = new int[2];
            highW = 0;
            highH = 0;
            guideViewHViewOnClickListener = null;
            isClickGoDown = false;
            assistHighViews = null;
            assistHighViewsWidth = null;
            assistHighViewsHeight = null;
            assistHighViewsLocation=null;
            assistHighViewsListener=null;
            isNext=false;
            nextLocation=null;
            nextListener=null;
        }
    }

    //销毁
    public void destroy(){
        // After dismiss, the off-screen bitmap is recycled and dropped, so this instance cannot
        // draw its holes again.
        this.dismiss();
        this.bgCanvas=null;
        this.bgPaint=null;
        this.highLightP=null;
        if (this.bgBitmap != null) {
            this.bgBitmap.recycle();
        }
        this.bgBitmap=null;
    }

    //清除画布
    public void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR sets every pixel of the canvas to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    //高亮区域宽高
    private void setHighlightSize(int width, int height) {
        this.highW = width;
        this.highH = height;
    }

    //辅助高亮区域宽高
    private void setAssistHighViewsSize(int index, int width, int height) {
        // The index must fall within the arrays built by setAssistHighViews.
        assistHighViewsWidth[index]=width;
        assistHighViewsHeight[index]=height;
    }



    //设置下一步监听
    public void setNextListener(GuideViewHViewOnClickListener nextListener) {
        this.nextListener = nextListener;
        // Setting a listener also turns the next-step label on; setIsNext can turn it off again.
        this.isNext=true;
    }
    //设置是否可以下一步
    public void setIsNext(boolean isNext) {
        this.isNext = isNext;
    }

    //设置高亮区域点击事件
    public void setGuideViewHViewOnClickListener(GuideViewHViewOnClickListener THViewOnClickListener) {
        this.guideViewHViewOnClickListener = THViewOnClickListener;
    }

    //设置辅助区域监听
    public void setAssistHighViewsListener(GuideViewHViewOnClickListener[] assistHighViewsListener) {
        this.assistHighViewsListener = assistHighViewsListener;
    }

    //设置 下一步 文本
    public void setNextText(String nextText) {
        this.nextText = nextText;
    }


}
