/*
 * Shows a full-screen, non-cancelable survey in two panels: the user picks a sex and confirms, a
 * flip animation swaps in six recommended books, and tapping a cover adds that book to the
 * bookshelf while it shrinks and flies toward the bookshelf tab. Book data is parsed from a
 * bundled asset first and is replaced by the network response only if that arrives before
 * confirmation and passes validation. selectedIds collects the sex and then each tapped book's
 * survey id. Closing, by the close icon or automatically after seven entries, submits the sorted
 * comma-joined result, saves it in AppConfigStore, notifies the listener and slides the panel out
 * before dismissing.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.statusbar.StatusBarUtil;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.mapping.LoadBookShelfRecommendParam;
import com.zaldeto.reader.bookshelf.mapping.LoadBookShelfRecommendResult;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.tabindicator.TabMenusManagerProxy;
import com.zaldeto.reader.me.api.SurveyApi;
import com.zaldeto.reader.me.mapping.survey.SurveyListParam;
import com.zaldeto.reader.me.mapping.survey.SurveyRcdBook;
import com.zaldeto.reader.me.mapping.survey.SurveyRcdBookParam;
import com.zaldeto.reader.me.mapping.survey.SurveyRcdBookResult;
import com.zaldeto.reader.me.mapping.survey.SurveyRcdBookWrap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *问卷弹框
 */
public class SurveyDialog extends Dialog implements View.OnClickListener
{
	private static final String TAG =	"SurveyDialog";
	
	
	/**
	 * Both the minimum list length isValidData accepts and the number of cells populateBooks
	 * builds, split evenly into two rows of BOOKS_PER_LIST / 2.
	 */
	private static final int 		BOOKS_PER_LIST = 6;
	
	/**
	 * Final scale of a cover in the fly-to-shelf animation; flyToShelf also uses it to locate the
	 * shrunken cover's center.
	 */
	private static final float 		SCALE_END = 0.15f;
	private static final long 		LONG_DURATION = 500;
	private static final long 		SHORT_DURATION = 200;
	/**
	 * Delay before the sex panel slides in after the window first gains focus.
	 */
	private static final long 		DELAY_SHOW_MS = 1000;
	
	private FrameLayout rootLayout = null;
	
	private LinearLayout sexSelectLayout = null;
	private LinearLayout maleLayout = null;
	private ImageView maleIcon = null;
	private LinearLayout femaleLayout = null;
	private ImageView femaleIcon = null;
	
	private RelativeLayout sexSelectContainer = null;
	private ImageView sexSelectBg = null;
	private ImageView sexSelectCorner = null;
	private TextView confirmButton = null;
	
	private RelativeLayout bookSelectLayout = null;
	private ImageView closeIcon = null;
	private TextView bookSelectTitle = null;
	private TextView bookSelectDescription = null;
	private LinearLayout bookLayout1 = null;
	private LinearLayout bookLayout2 = null;
	
	private Context context = null;
	
	// 当前用户性别, 1为男, 2为女
	private int 		sex = 1;
	// 选择性别div块移动距离
	private float 		slideDistance = 0;
	// 选择性别移除动画
	private AnimatorSet hideSexAnimator = null;
	// 展示推荐书籍动画
	private AnimatorSet showBookAnimator =  null;
	
	// 问卷调查数据，含问题、图书数据
	private SurveyRcdBookWrap 	surveyData = null;
	// 已确认性别, 不再替换问卷数据
	private boolean 			confirmed = false;
	// 已选结果: 性别及所选书籍的问卷id
	private ArrayList<String> 	selectedIds = null;
	// 入场动画开始
	private boolean 			entryAnimationStarted = false;
	
	private SurveyResultListener resultListener = null;
	
	/**
	 * Set once the automatic close is scheduled, so fly animations that end later with seven or
	 * more selections do not schedule another close click.
	 */
	private boolean 		autoCloseTriggered = false;
	/**
	 * Subtracted from the bookshelf tab point's y in flyToShelf and in punchHole.
	 */
	private int 			statusBarHeight = 0;
	
	
	
	/**
	 * The window is stretched to match its parent and neither back nor outside touches cancel it;
	 * within this class dismiss is reached only through the close-icon path, which submits the
	 * survey.
	 */
	public SurveyDialog(Context context) 
	{
		super(context, R.style.survey_dialog);
		
		setContentView(R.layout.dialog_survey);
		Window window = getWindow();
        if (null != window)
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(context, R.color.survey_dialog_bg_color));
        
        this.context = context;
        // init must follow setContentView, because bindViews looks views up in the inflated
        // layout.
        init();
	}
	
	
	private void init()
	{
		bindViews();
		initAnimators();
		
		// 先加载资源文件中的书籍, 联网数据有效时再替换
		loadBooksFromAssets();
		// Asynchronous request; its result may replace the asset data only while the user has not
		// confirmed, so the asset data covers failed and slow responses.
		loadSurveyBooks();
		
		selectedIds = new ArrayList<>();
		statusBarHeight = DeviceUtils4.getStatusBarHeightInt(context);
	}
	
	
	private void bindViews()
	{
		rootLayout = (FrameLayout)findViewById(R.id.fl_dialog_layout);
		
		sexSelectLayout = (LinearLayout)findViewById(R.id.ll_sex_select);
		maleLayout = (LinearLayout)findViewById(R.id.ll_male);
		maleIcon = (ImageView)findViewById(R.id.iv_male);
		femaleLayout = (LinearLayout)findViewById(R.id.ll_female);
		femaleIcon = (ImageView)findViewById(R.id.iv_female);
		
		sexSelectContainer = (RelativeLayout)findViewById(R.id.rl_sex_select);
		sexSelectBg = (ImageView)findViewById(R.id.iv_sex_select_bg);
		sexSelectCorner = (ImageView)findViewById(R.id.iv_sex_select_corner);
		confirmButton = (TextView)findViewById(R.id.tv_confirm);
		
		bookSelectLayout = (RelativeLayout)findViewById(R.id.rl_book_select);
		closeIcon = (ImageView)findViewById(R.id.iv_close);
		bookSelectTitle = (TextView)findViewById(R.id.tv_book_select_title);
		bookSelectDescription = (TextView)findViewById(R.id.tv_book_select_description);
		bookLayout1 = (LinearLayout)findViewById(R.id.ll_book_layout1);
		bookLayout2 = (LinearLayout)findViewById(R.id.ll_book_layout2);
		
		maleLayout.setOnClickListener(SurveyDialog.this);
		femaleLayout.setOnClickListener(SurveyDialog.this);
		confirmButton.setOnClickListener(SurveyDialog.this);
		closeIcon.setOnClickListener(SurveyDialog.this);
		// The close icon stays unclickable until showBookAnimator ends, so closing cannot start
		// before the book panel finishes flipping in.
		closeIcon.setClickable(false);
	}
	
	
	private void initAnimators()
	{
		// The rotate-out animation disables the sex choices and the confirm button as it starts,
		// so confirm cannot be repeated and the sex in selectedIds cannot change once the flip
		// begins.
		hideSexAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.right_rotate_out);
		hideSexAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation) 
			{
				super.onAnimationStart(animation);
				
				maleLayout.setClickable(false);
				femaleLayout.setClickable(false);
				confirmButton.setClickable(false);
			}
		});
		
		showBookAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.left_rotate_in);
		showBookAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				
				// 设置关闭按钮此时可点击
				closeIcon.setClickable(true);
			}
		});
	}
	
	
	/**
	 * 设置翻转动画的镜头距离
	 */
	private void applyCameraDistance()
	{
		// Needs laid-out widths, so it runs from the focus callback. On API 16 and above the
		// distance is twice the current camera distance plus the panel width, below that the width
		// plus a fixed amount; the result is scaled by screen density and applied to both panels
		// so their flips share one perspective.
		final float scale =  context.getResources().getDisplayMetrics().density;
		float distance = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			distance = sexSelectLayout.getCameraDistance() * 2 + sexSelectLayout.getWidth();
		}
		else
		{
			distance = sexSelectLayout.getWidth() + 30 * 128;
		}
		
		sexSelectLayout.setCameraDistance(scale * distance);
		bookSelectLayout.setCameraDistance(scale * distance);
	}
	
	
	/**
	 * 试图从assets目录加载图书数据
	 */
	private void loadBooksFromAssets()
	{
		// Reads survey_books.json line by line into one string, dropping line breaks, and parses
		// it into surveyData without the isValidData check; on any exception the stack trace is
		// printed and surveyData stays null.
		try
		{
			String jsonString = "";
			String line = "";
			
			final InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("survey_books.json"));
			final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			while ((line = bufferedReader.readLine()) != null)
			{
				jsonString += line;
			}
			
			// 从本地加载图书数据
			surveyData = JsonUtils.parseObject(jsonString, SurveyRcdBookWrap.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Fetches survey books; on success the data replaces surveyData only if confirmed is still
	 * false and isValidData passes, so the books on screen never change after confirmation.
	 * Failures are only logged.
	 */
	private void loadSurveyBooks()
	{
		SurveyRcdBookParam param = new SurveyRcdBookParam();
		
		HttpResponseListener<SurveyRcdBookResult> httpListener = new HttpResponseListener<>(SurveyRcdBookResult.class, 
				new HttpResponseListener.ResponseCallback()
		{
			@Override
			public void onSuccessResponse(Object o)
			{
				handleSuccess((SurveyRcdBookResult) o);
			}
			
			public void handleSuccess(SurveyRcdBookResult result)
			{
				if ( null == result || null == result.dataJson )
				{
					DebugLog.info(TAG, "result is null");
					return ;
				}
				
				if ( !confirmed && isValidData(result.dataJson) )
				{
					surveyData = result.dataJson;
				}
			}
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result)
			{
				DebugLog.info(TAG, result.getReason());
				return ;
			}
		});
		
		SurveyApi.getSurveyRecommendBooks(httpListener, context, param);
	}
	
	
	/**
	 * 判断问卷数据是否有效
	 * @param entity
	 */
	private boolean isValidData(SurveyRcdBookWrap entity)
	{
		// Requires a title and a description, then prunes both lists in place and requires at
		// least BOOKS_PER_LIST entries in each; a boy list of seven with two nameless entries is
		// cut to five and fails. The girl list is not pruned when the boy list already fails.
		if ( null == entity || TextUtils.isEmpty(entity.title) || TextUtils.isEmpty(entity.descr) )
		{
			return false;
		}
		
		// 去掉无效数据
		removeInvalidBooks(entity.boy);
		if ( null == entity.boy || entity.boy.size() < BOOKS_PER_LIST )
		{
			return false;
		}
		removeInvalidBooks(entity.girl);
		return null != entity.girl && entity.girl.size() >= BOOKS_PER_LIST;
	}
	
	
	/**
	 * 移除列表中的无效数据
	 * @param surveyList
	 */
	private void removeInvalidBooks(List<SurveyRcdBook> surveyList)
	{
		// Removes null entries and entries without a survey name; i is stepped back after each
		// removal so the element shifted into that index is checked, e.g. [A, null, null, B]
		// becomes [A, B] rather than skipping the second null.
		if ( null == surveyList || surveyList.size() == 0 )
		{
			return  ;
		}
		
		for ( int i = 0; i < surveyList.size(); i++ )
		{
			SurveyRcdBook survey = surveyList.get(i);
			if (  null == survey  || TextUtils.isEmpty(survey.surveyName) )
			{
				surveyList.remove(i);
				i--;
			}
		}
	}
	
	
	/**
	 * slideDistance is the horizontal gap between the female and male options, read on focus
	 * because positions exist only after layout; switchSex moves the highlight by it. The entry
	 * animation and camera setup run on the first focus only.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		// 获取选择性别布局滑动距离
		if ( hasFocus )
		{
			if (  null != femaleLayout && null != sexSelectContainer && null != sexSelectBg && null != femaleIcon )
			{
				slideDistance = femaleLayout.getX() - maleLayout.getX();
			}
			
			// 开始进入动画
			if ( !entryAnimationStarted && sexSelectLayout != null )
			{
				entryAnimationStarted = true;
				slideInLayout(sexSelectLayout);
				applyCameraDistance();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) 
	{
		switch( v.getId() )
		{
			case R.id.ll_male :
			{
				switchSex(1);
				break;
			}
			
			case R.id.ll_female :
			{
				switchSex(2);
				break;
			}
			
			case R.id.tv_confirm :
			{
				// Clearing first leaves the sex, stored as "1" or "2", as the single entry before
				// any book ids are added.
				selectedIds.clear();
				selectedIds.add(sex + "");
				onConfirm();
				break;
			}
			
			case R.id.iv_close :
			{
				// Submits and persists the result, marks the survey as no longer needed and
				// reports whether the choice was meaningful; submitSurvey sorts selectedIds in
				// place, so hasMeaningfulSelection sees the sorted list.
				submitSurvey();
				
				AppConfigStore.getInstance().setNeedShowSurvey(false);
				boolean hasChanged = hasMeaningfulSelection();
				if (hasChanged)
				{
					AppConfigStore.getInstance().setSurveyChanged(true);
				}
				if (resultListener != null)
				{
					resultListener.onResult(hasChanged);
				}
				
				// 关闭弹窗
				slideOutLayout(bookSelectLayout);
				break;
			}
		}
	}
	
	
	/**
	 * 滑入动画
	 * @param viewGroup
	 */
	private void slideInLayout(final ViewGroup viewGroup)
	{
		// Reports a view event right away, then after DELAY_SHOW_MS makes the panel visible and
		// plays the bottom-in animation; a null group does nothing.
		if ( null != viewGroup )
		{
			StatReporter.reportEventPairFlagged(context, "View",
					"name", "newSurvey1", true);
			
			// 延迟显示
			viewGroup.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					viewGroup.setVisibility(View.VISIBLE);
					viewGroup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in_p));
				}
			}, DELAY_SHOW_MS);
		}
	}
	
	
	/**
	 * 滑出动画
	 * @param viewGroup
	 */
	private void slideOutLayout(final ViewGroup viewGroup)
	{
		// The panel is hidden and the bottom-out animation is started on it; dismiss is called
		// from that animation's end callback, so the dialog stays open until the callback fires.
		if ( null != viewGroup )
		{
			viewGroup.setVisibility(View.GONE);
			
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out_p);
			outAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) 
				{
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					dismiss();
				}
			});
			viewGroup.startAnimation(outAnimation);
		}
	}
	
	
	/**
	 * 切换性别
	 * @param sex
	 */
	private void switchSex(int sex)
	{
		// Only a change of sex acts. Any value other than 2 counts as male: the highlight
		// container slides from slideDistance back to 0, while female slides it from 0 to
		// slideDistance, over SHORT_DURATION. The background and corner images swap after 100 ms,
		// half of that slide.
		if ( sex != this.sex )
		{
			this.sex = sex;
			
			ObjectAnimator animator = null;
			final int bgDrawable ;
			final int cornerDrawable ;
			
			if ( this.sex == 2 )
			{
				animator = ObjectAnimator.ofFloat(sexSelectContainer, "translationX", 0, slideDistance);
				bgDrawable = R.drawable.shape_survey_sex_select_female_bg;
				cornerDrawable = R.mipmap.questionnaire_girl_select;
			}
			else
			{
				animator = ObjectAnimator.ofFloat(sexSelectContainer, "translationX", slideDistance, 0);
				bgDrawable = R.drawable.shape_survey_sex_select_male_bg;
				cornerDrawable = R.mipmap.questionnaire_boy_select;
			}
			
			animator.setDuration(SHORT_DURATION);
			animator.start();
			
			sexSelectBg.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					sexSelectBg.setBackgroundResource(bgDrawable);
				}
			}, 100);
			
			sexSelectCorner.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					sexSelectCorner.setBackgroundResource(cornerDrawable);
				}
			}, 100);
		}
	}
	
	
	/**
	 * 确认点击事件
	 */
	private void onConfirm()
	{
		// Both flip animators start together on their panels. confirmed is set before
		// populateBooks reads surveyData, so a network response arriving later cannot replace the
		// data behind the books now shown.
		if ( null != sexSelectLayout && null != bookSelectLayout )
		{
			StatReporter.reportEventPairFlagged(context, "View",
					"name", "newSurvey2", true);
			
			hideSexAnimator.setTarget(sexSelectLayout);
			hideSexAnimator.start();
			
			showBookAnimator.setTarget(bookSelectLayout);
			showBookAnimator.start();
			
			confirmed = true;
			populateBooks(surveyData);
		}
	}
	
	
	/**
	 * 填充书籍列表
	 * @param entity
	 */
	private void populateBooks(SurveyRcdBookWrap entity)
	{
		// Always fills exactly BOOKS_PER_LIST cells: slots start as empty SurveyRcdBook
		// placeholders and are overwritten in order from the list for the current sex, so a girl
		// list of four leaves slots 4 and 5 as placeholders. Slots 0-2 go to the first row and 3-5
		// to the second; a null entity changes nothing.
		if ( null == entity )
		{
			return;
		}
		
		if ( null != bookSelectTitle && !TextUtils.isEmpty(entity.title) )
		{
			bookSelectTitle.setText(entity.title);
		}
		
		if ( null != bookSelectDescription && !TextUtils.isEmpty(entity.descr) )
		{
			bookSelectDescription.setText(entity.descr);
		}
		
		// 填充默认数据
		final ArrayList<SurveyRcdBook> bookList = new ArrayList<>();
		for( int i = 0; i < BOOKS_PER_LIST; i++ )
		{
			bookList.add(new SurveyRcdBook());
		}
		
		ArrayList<SurveyRcdBook> surveyList = sex == 2 ? (ArrayList<SurveyRcdBook>)entity.girl : (ArrayList<SurveyRcdBook>)entity.boy; 
		if ( null != surveyList && surveyList.size() > 0 )
		{
			for ( int i = 0; i < surveyList.size() && i < BOOKS_PER_LIST; i++ )
			{
				SurveyRcdBook book = surveyList.get(i);
				if ( null != book )
				{
					bookList.set(i, book);
				}
			}
		}
		
		if ( null != bookLayout1 )
		{
			bookLayout1.removeAllViews();
			for (int i = 0; i < BOOKS_PER_LIST / 2; i++)
			{
				SurveyRcdBook book = bookList.get(i);
				addBookItem(book, bookLayout1);
			}
		}
		
		if ( null != bookLayout2 )
		{
			bookLayout2.removeAllViews();
			for (int i = BOOKS_PER_LIST / 2; i < BOOKS_PER_LIST; i++)
			{
				SurveyRcdBook book = bookList.get(i);
				addBookItem(book, bookLayout2);
			}
		}
	}
	
	
	/**
	 * 添加条目
	 * @param book 问卷书籍
	 * @param parent 父容器
	 */
	private void addBookItem(final SurveyRcdBook book, final LinearLayout parent)
	{
		// Inflates one cell, shows the survey name when present, loads the cover and wires the
		// cover tap; weight 1 with 8 dp side margins makes the three cells of a row share its
		// width equally.
		final View view = LayoutInflater.from(context).inflate(R.layout.item_survey_dlg_book, null);
		if ( null == view )
		{
			return;
		}
		
		if ( null != book )
		{
			final TextView nameView = (TextView)view.findViewById(R.id.tv_survey_name);
			if ( null != nameView && !TextUtils.isEmpty(book.surveyName) )
			{
				nameView.setText(book.surveyName);
			}
			
			final RoundRectImageView coverView = (RoundRectImageView)view.findViewById(R.id.iv_book_cover);
			if ( null != coverView )
			{
				BookCoverUtils.loadBookCover(context, coverView, book.coverUrl);
				
				coverView.setOnClickListener(new View.OnClickListener() 
				{
					// Disabling the cover keeps each cell to one selection, so selectedIds holds
					// the sex plus one id per tapped cover, which the seven-entry auto-close
					// relies on.
					@Override
					public void onClick(View v) 
					{
						// 防止重复点击
						coverView.setClickable(false);
						// 隐藏书籍名称
						if ( null != nameView )
						{
							nameView.setVisibility(View.INVISIBLE);
						}
						
						// 记录选中图书
						selectedIds.add(book.surveyId);
						
						// 添加至书架
						final BookIntroduction bookIntroduction = new BookIntroduction();
						// Only id, name and cover URL are copied into the bookshelf entry.
						bookIntroduction.id = book.bookId;
						bookIntroduction.name = book.bookName;
						bookIntroduction.coverUrl = book.coverUrl;
						BookshelfManager.getInstance(context).addBook(bookIntroduction);
						
						// 统计埋点
						HashMap<String, String> customMap = new HashMap<>();
						customMap.put("bid", book.bookId);
						customMap.put("from", "newsurvey");
						StatReporter.reportEventMap(context, "UserShelf", customMap);
						
						// 执行飞入书架动画
						flyToShelf(coverView, parent, view);
					}
				});
			}
		}
		
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DeviceUtils4.dipToPx(context, 8);
		layoutParams.rightMargin = DeviceUtils4.dipToPx(context, 8);
		layoutParams.weight = 1;
		
		view.setLayoutParams(layoutParams);
		
		if ( null != parent )
		{
			parent.addView(view);
		}
	}
	
	
	/**
	 * 飞入书架
	 * @param coverView
	 * @param parent
	 * @param itemView
	 */
	private void flyToShelf(final RoundRectImageView coverView, final LinearLayout parent, final View itemView)
	{
		// Returns without animating if any view is missing or the bookshelf tab has no center
		// point; by then the book was already added and its id recorded, but no auto-close check
		// runs.
		if ( null == coverView || null == parent || null == itemView )
		{
			return;
		}
		
		// 获取书架图标位置
		final PointF targetPoint = TabMenusManagerProxy.getInstance().getTabMenuCenterPointF(TabConstants.TAB_ID_BOOKSHELF);
		if ( null == targetPoint )
		{
			return;
		}
		
		// Start is the center the cover will have after shrinking to SCALE_END around its
		// bottom-left pivot, summed through the nested offsets: a 100x140 cover at (50, 300) gives
		// x 50+7.5=57.5 and y 300+119+10.5=429.5. The translation then moves that center onto the
		// tab point.
		final float startX = bookSelectLayout.getX() + parent.getX() + itemView.getX() + 
				coverView.getX() + coverView.getWidth() * SCALE_END / 2.f;
		final float startY = bookSelectLayout.getY() + parent.getY() + itemView.getY() + 
				coverView.getY() + coverView.getHeight() * ( 1.f - SCALE_END ) + coverView.getHeight() * SCALE_END / 2.f;

		// 计算x,y平移距离
		final float translationX = targetPoint.x - startX;
		// With a tab point of (540, 1800) and a 60 px status bar, that cover moves by 482.5 across
		// and 1310.5 down.
		final float translationY = targetPoint.y - startY - statusBarHeight;
		
		final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(coverView, "scaleX", 1, SCALE_END );
		final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(coverView, "scaleY", 1, SCALE_END );
		final ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(coverView, "translationX", 0, translationX);
		
		final ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(coverView, "translationY", 0, translationY);

		// 以图片左下角为缩放、平移中心点
		coverView.setPivotX(0);
		coverView.setPivotY(coverView.getHeight());
		
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator, translateXAnimator, translateYAnimator);
		animatorSet.setDuration(LONG_DURATION);
		animatorSet.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				
				// On landing the cover is hidden, the bookshelf tab gets its red dot and a hole is
				// punched over the tab. Seven selections mean the sex plus all BOOKS_PER_LIST
				// books, and then a close click is scheduled 500 ms later.
				coverView.setVisibility(View.INVISIBLE);
				TabMenusManagerProxy.getInstance().setRedDotVisible(TabConstants.TAB_ID_BOOKSHELF, true, true);
				
				// 在遮罩上挖出书架图标处的圆孔
				punchHole(targetPoint.x, targetPoint.y - statusBarHeight);
				
				// 性别及六本书全部选完, 延迟关闭弹窗
				if ( selectedIds != null && selectedIds.size() >= 7 && !autoCloseTriggered)
				{
					autoCloseTriggered = true;
					closeIcon.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							closeIcon.performClick();
						}
					}, 500);
				}
			}
		});
		
		animatorSet.start();
	}
	
	
	/**
	 * 挖空
	 * @param targetX
	 * @param targetY
	 */
	private void punchHole(float targetX, float targetY)
	{
		// Repaints the whole root background as a bitmap of the dialog's shade color with a 24 dp
		// circle, 2 dp above the target, cleared to transparency so the tab shows through; each
		// call rebuilds the bitmap, so only the latest hole stays. The root must already have a
		// nonzero size, since Bitmap.createBitmap rejects zero dimensions.
		final int rootWidth = rootLayout.getWidth();
		final int rootHeight = rootLayout.getHeight();
		
		final Bitmap target = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
		final Drawable shadeDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.survey_dialog_bg_color));
		shadeDrawable.setBounds(0, 0, rootWidth, rootHeight);
		final Canvas canvas = new Canvas(target);
		
		shadeDrawable.draw(canvas);
		
		// 设置画笔
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(0);
		paint.setColor(Color.TRANSPARENT);
		// CLEAR zeroes the pixels under the circle whatever the paint's color or alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		// 绘制圆
		canvas.drawCircle(targetX, targetY - DeviceUtils4.dipToPx(context, 2), DeviceUtils4.dipToPx(context, 24), paint);
		
		BitmapDrawable newDrawable = new BitmapDrawable(target);
		newDrawable.setBounds(0, 0, rootWidth, rootHeight);
		rootLayout.setBackgroundDrawable(newDrawable);
	}
	
	
	/**
	 * 提交问卷结果
	 */
	private void submitSurvey()
	{
		// A null list is replaced by one holding only the sex. The ids are sorted in place as
		// strings and joined with commas, so ["2", "305", "118"] becomes "118,2,305" and the sex
		// need not come first. The result and the sex are saved in AppConfigStore right after the
		// request is sent, before any response; success marks the survey submitted and, with only
		// the sex chosen, loads the default recommendations.
		if ( selectedIds == null )
		{
			selectedIds = new ArrayList<>();
			selectedIds.add(sex + "");
		}
		
		Collections.sort(selectedIds);
		
		StringBuilder sBuilder = new StringBuilder();
		Iterator<String> iterator = selectedIds.iterator();
		while (iterator.hasNext()) {
			sBuilder.append("," + iterator.next());
		}

		SurveyListParam param = new SurveyListParam();
		// replaceFirst drops the leading comma; an empty list gives an empty string.
		param.result = sBuilder.toString().replaceFirst(",", "");

		HttpResponseListener<HttpBaseResult> httpListener = new HttpResponseListener<>(
				HttpBaseResult.class, new HttpResponseListener.ResponseCallback() 
				{
					@Override
					public void onSuccessResponse(Object o)
					{
						handleSuccess((HttpBaseResult) o);
					}
					
					public void handleSuccess(HttpBaseResult result) 
					{
						DebugLog.info(TAG, "submitSurveyData result: " + result.status);
						AppConfigStore.getInstance().setSurveySubmit(true);

						if (selectedIds.size() <= 1) {
							// 只选了性别就关闭时, 加载默认推荐列表
							loadRecommendBooks();
						}
					}
					
					@Override
					public void onFailedResponse(HttpBaseFailedResult result)
					{
						DebugLog.error(TAG, "submitSurveyData result: " + result.getReason());
						AppConfigStore.getInstance().setSurveySubmit(false);
					}
				});

		SurveyApi.submitSurvey(httpListener, param, context);
		AppConfigStore.getInstance().setSurveyInfo(param.result);
		AppConfigStore.getInstance().setSurveyResult(param.result);
		AppConfigStore.getInstance().setDefaultSex(sex);
		DebugLog.info(TAG, "SurveyListParam: " + param.result);
	}


	/**
	 * Runs only while the need-recommend flag is set and sends the survey info stored by
	 * submitSurvey; returned books are added or updated on the shelf, and the flag is cleared only
	 * on success, so a failed request leaves it set.
	 */
	private void loadRecommendBooks(){
		if (AppConfigStore.getInstance().isNeedLoadRecommend()){
			LoadBookShelfRecommendParam param = new LoadBookShelfRecommendParam();
			param.surveyResult = AppConfigStore.getInstance().getSurveyInfo();
			HttpResponseListener<LoadBookShelfRecommendResult> httpListener =  new HttpResponseListener<>(LoadBookShelfRecommendResult.class,
					new HttpResponseListener.ResponseCallback() {

				@Override
				public void onSuccessResponse(Object o) {
					handleSuccess((LoadBookShelfRecommendResult) o);
				}

				public void handleSuccess(LoadBookShelfRecommendResult result) {
					if (result != null && result.dataJson != null ){
						for (BookIntroduction introduction : result.dataJson){
							BookshelfManager.getInstance(context).addOrUpdateBook(introduction, true);
						}
					}
					AppConfigStore.getInstance().setNeedLoadRecommend(false);
				}

				@Override
				public void onFailedResponse(HttpBaseFailedResult result) {
					DebugLog.error(TAG, "onFailedResponse:" + result.getReason());
				}
			});
			BookshelfApi.loadBookShelfRecommend(httpListener, context, param);
		}
	}
	
	
	/**
	 * 选择的标签是否有意义
	 */
	private boolean hasMeaningfulSelection()
	{
		// False for no entries or for the male choice alone ["1"]; the female choice alone ["2"]
		// or any book selection counts as meaningful.
		return selectedIds != null && selectedIds.size() != 0 && 
				!( selectedIds.size() == 1 && "1".equals(selectedIds.get(0)) );
	}
	
	
	/**
	 * The listener is called from the close path with hasMeaningfulSelection's result.
	 */
	public void setResultListener(SurveyResultListener resultListener)
	{
		this.resultListener = resultListener;
	}
	
	
	public interface SurveyResultListener
	{
		void onResult(boolean hasMeaningfulSelection);
	}
}
