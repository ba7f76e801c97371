/*
 * Lets the user edit seven pieces of spoken clock text across pager pages, preview and speak two
 * sample sentences with text-to-speech, and turn the pieces into one wav file per clip that is
 * handed to FoFoClockService. The seven pieces live in mTexts: they are loaded from preferences in
 * onAttach, edited by MyTextWatcher, read by the preview and by create_transferClockVoiceFiles,
 * and saved back in onDetach. Making the files is a chain driven by callbacks. One clip is
 * synthesized, onDone passes its path to the service, and a "result.clock.voice" local broadcast
 * to mMessageReceiver starts the next clip, until mTTSVoices is empty. While the chain runs, the
 * dialog cannot be cancelled and the create button stays off.
 */
package com.galrira.fofoclockstyler.fragment.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.astuetz.PagerSlidingTabStrip;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;

public class ClockVoiceFragment extends DialogFragment
{
  private static final String TAG = LogUtil.makeLogTag(ClockVoiceFragment.class);
  // Preference keys for each part of the clock voice text
  private static final String PREF_KEY_HEAD = "com.galrira.fofoclock.clockvoice.HEAD";
  private static final String PREF_KEY_HOUR_HEAD = "com.galrira.fofoclock.clockvoice.HOUR_HEAD";
  private static final String PREF_KEY_HOUR_TAIL = "com.galrira.fofoclock.clockvoice.HOUR_TAIL";
  private static final String PREF_KEY_MIN_HEAD = "com.galrira.fofoclock.clockvoice.MIN_HEAD";
  private static final String PREF_KEY_MIN_TAIL = "com.galrira.fofoclock.clockvoice.MIN_TAIL";
  private static final String PREF_KEY_MIN_00 = "com.galrira.fofoclock.clockvoice.MIN_00";
  private static final String PREF_KEY_TAIL = "com.galrira.fofoclock.clockvoice.TAIL";
  /**
   * Stands in for an empty piece so the engine is given some text; because it is blank after trim,
   * onDone then writes the silent asset in place of the synthesized clip.
   */
  private static final String ONE_SPACE_FOR_TTS = " ";

  /**
   * Index 0 is head, 1 hour head, 2 hour tail, 3 minute head, 4 minute tail, 5 the text for minute
   * zero, 6 tail; each page's watcher writes its own index.
   */
  private final String[] mTexts = new String[7];
  private SharedPreferences mSP;
  private TextToSpeech mTTS;
  private Activity mContext;
  /**
   * Clips still to be synthesized, taken from the front one at a time; an empty queue is how the
   * receiver knows the chain is over.
   */
  private final ArrayList<TTSVoice> mTTSVoices = new ArrayList<>();
  /**
   * Number of clips in the current run (74), the denominator for the progress percentage.
   */
  private int mTotalSize;
  /**
   * Lets the receiver be registered once, on the first onDone, and unregistered once, either when
   * the chain ends or in onDetach.
   */
  private boolean mMessageReceiverRegistered;
  /**
   * Preview sentences for page 6, rebuilt only when that tab is selected, so both stay empty until
   * the first selection.
   */
  private String mTextResult59 = "";
  private String mTextResult00 = "";
  private TextView mEditTextResult59;
  private TextView mEditTextResult00;
  private TextView mEditTextTTSState;
  /**
   * The clip now being synthesized; onDone reads these fields rather than the utterance id to find
   * the file and its text.
   */
  private String mVoiceFilePathToBeTransferred;
  private String mVoiceTextToBeTransferred;
  /**
   * Kept so the receiver can enable it again once the last clip is done.
   */
  private FButton mButtonCreateVoices;
  private OnClockVoiceFragmentInteractionListener mListener;

  public static ClockVoiceFragment newInstance()
  {
    return new ClockVoiceFragment();
  }

  // Required empty public constructor
  public ClockVoiceFragment()
  {
  }

  @Override
  public void onAttach(final Activity activity)
  {
    LOGD(TAG, "onAttach");
    mContext = activity;
    super.onAttach(activity);

    try
    {
      // The host activity is told through playSound whether the run ended with a delivered file.
      mListener = (OnClockVoiceFragmentInteractionListener) activity;
    }
    catch (final ClassCastException e)
    {
      throw new ClassCastException(activity.toString()
          + " must implement "
          + OnClockVoiceFragmentInteractionListener.class.getSimpleName());
    }

    mSP = PreferenceManager.getDefaultSharedPreferences(activity);
    // A piece that was never saved falls back to its string resource; all seven are written back
    // in onDetach.
    mTexts[0] = mSP.getString(PREF_KEY_HEAD, getString(R.string.clock_voice_head));
    mTexts[1] = mSP.getString(PREF_KEY_HOUR_HEAD, getString(R.string.clock_voice_hour_head));
    mTexts[2] = mSP.getString(PREF_KEY_HOUR_TAIL, getString(R.string.clock_voice_hour_tail));
    mTexts[3] = mSP.getString(PREF_KEY_MIN_HEAD, getString(R.string.clock_voice_minute_head));
    mTexts[4] = mSP.getString(PREF_KEY_MIN_TAIL, getString(R.string.clock_voice_minute_tail));
    mTexts[5] = mSP.getString(PREF_KEY_MIN_00, getString(R.string.clock_voice_minute00));
    mTexts[6] = mSP.getString(PREF_KEY_TAIL, getString(R.string.clock_voice_tail));

    // Engine start-up is asynchronous and finishes in onInit; the engine lives until the shutdown
    // in onDetach.
    createTextToSpeech(activity, Locale.getDefault());
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    LOGD(TAG, "onCreate");
    super.onCreate(savedInstanceState);

  }

  // Inflate the layout for this fragment
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    LOGD(TAG, "onCreateView");

    // getDialog is null when the fragment is not shown as a dialog; the title feature has to be
    // requested before the view is set.
    if (getDialog() != null)
    {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    final View root = inflater.inflate(R.layout.fragment_dialog_clock_voice, container, false);

    final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
    final ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
    final MyClockVoiceAdapter adapter = new MyClockVoiceAdapter(getActivity());
    pager.setAdapter(adapter);
    tabs.setViewPager(pager);

    // The listener is set on the tab strip because the strip takes over the pager once
    // setViewPager is called.
    tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
      {

      }

//      The index of the pager starts from 0.
      @Override
      public void onPageSelected(final int position)
      {
        LOGD(TAG, "현재 페이지가 선택, onPageSelected: " + position);
        switch (position)
        {
          case 6:
            // With an empty head and tail, empty hour and minute heads, " o'clock" as hour tail
            // and " minutes" as minute tail, this gives " 12 o'clock 34 minutes"; the 00 sentence
            // uses the minute-zero text instead of minute head, number and minute tail.
            mTextResult59 = mTexts[0] + " " + mTexts[1] + "12" + mTexts[2] + " " + mTexts[3] + "34" + mTexts[4] + mTexts[6];
            mTextResult00 = mTexts[0] + " " + mTexts[1] + "12" + mTexts[2] + " " + mTexts[5] + mTexts[6];

            // Page 6 may not have been made yet, in which case instantiateItem shows these strings
            // once it is made.
            if (mEditTextResult59 != null)
            {
              mEditTextResult59.setText(mTextResult59);
            }

            if (mEditTextResult00 != null)
            {
              mEditTextResult00.setText(mTextResult00);
            }

            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(final int state)
      {

      }
    });

    return root;
  }

  @Override
  public void onStart()
  {
    LOGD(TAG, "onStart");
    super.onStart();

    if (getDialog() != null)
    {
      int width;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
      {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size); // android 3.2 부터
        width = size.x;
      }
      else
      {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        width = display.getWidth(); // deprecated
      }

      // Leaves 24dp of margin, for example 48px at density 2.0, so a 1080px-wide screen gives a
      // 1032px dialog; the height stays as the window already has it.
      int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
          24, getResources().getDisplayMetrics());
      int w = width - padding;
      int h = getDialog().getWindow().getAttributes().height;
      getDialog().getWindow().setLayout(w, h);
    }
  }

  /**
   * Builds the queue of (text, file) pairs from the current pieces and starts the chain by
   * synthesizing the first one; the remaining clips follow through the receiver.
   */
  private void create_transferClockVoiceFiles()
  {
    final ArrayList<String> texts = new ArrayList<>();
    final ArrayList<String> fileNames = new ArrayList<>();

    // fileNames and texts are appended in step, so index i of one always pairs with index i of the
    // other.
    fileNames.add(".head.wav");
    if (mTexts[0].isEmpty())
    {
      // TTS에서 빈 문자열은 에러가 발생한다.
      mTexts[0] = ONE_SPACE_FOR_TTS;
    }
    texts.add(mTexts[0]);

    // Hour clips .h1 to .h12 put the number between the hour head and tail, so a head of "" and a
    // tail of "시" give "3시" for .h3.wav.
    for (int i = 1; i <= 12; i++)
    {
      fileNames.add(".h" + i + ".wav");
      texts.add(mTexts[1] + i + mTexts[2]);
    }
    // Minutes 1 to 59 get their own clips; minute zero uses the separate .m0 clip below with its
    // own text.
    for (int i = 1; i <= 59; i++)
    {
      fileNames.add(".m" + i + ".wav");
      texts.add(mTexts[3] + i + mTexts[4]);
    }
    fileNames.add(".m0.wav");
    if (mTexts[5].isEmpty())
    {
      // TTS에서 빈 문자열은 에러가 발생한다.
      mTexts[5] = ONE_SPACE_FOR_TTS;
    }
    texts.add(mTexts[5]);


    fileNames.add(".tail.wav");
    if (mTexts[6].isEmpty())
    {
      // TTS에서 빈 문자열은 에러가 발생한다.
      mTexts[6] = ONE_SPACE_FOR_TTS;
    }
    texts.add(mTexts[6]);

    final String basePath = new File(Constant.APP_ROOT_PATH, "wav").toString() + File.separator;
    mTTSVoices.clear();
    // 1 head + 12 hours + 59 minutes + 1 minute-zero + 1 tail = 74 clips.
    mTotalSize = texts.size();
    for (int i = 0; i < mTotalSize; i++)
    {
      mTTSVoices.add(new TTSVoice(texts.get(i), basePath + fileNames.get(i)));
    }

    // This map serves only the first request; the receiver builds a new one for each later clip.
    final HashMap<String, String> myHashRender = new HashMap<>();
    mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener()
    {
      @Override
      public void onStart(final String utteranceId)
      {
      }

      @Override
      public void onError(final String utteranceId)
      {
        // A file that cannot be made ends the chain: with the queue dropped, the receiver's end
        // of the queue unlocks the dialog, and no file name means the error sound.
        mTTSVoices.clear();
        mMessageReceiver.onReceive(mContext, new Intent());
      }

      @Override
      public void onDone(final String utteranceId)
      {
        LOGD(TAG, "synthesizeToFile onDone: " + mVoiceTextToBeTransferred + "<" + mVoiceFilePathToBeTransferred);

        // Registering on the first completed clip means the receiver is in place before the
        // service is started for that clip.
        if (!mMessageReceiverRegistered)
        {
          LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
              mMessageReceiver,
              new IntentFilter("result.clock.voice"));

          mMessageReceiverRegistered = true;
        }

        //여기서 wave 파일을 생성한다.
        if (TextUtils.isEmpty(mVoiceTextToBeTransferred.trim()))
        {
          LOGD(TAG, "nosound.wav from assets");
          Util.readAndWriteWavFromAssets(getActivity(), "nosound.wav", mVoiceFilePathToBeTransferred);
        }

        // Only this clip's path is sent; the next clip is synthesized only after the broadcast
        // reaches mMessageReceiver.
        Intent intent = new Intent(getActivity(),
            FoFoClockService.class);
        intent.setAction("action.send.voice");
        intent.putExtra("filePath", mVoiceFilePathToBeTransferred);
        mContext.startService(intent);
        LOGD(TAG, "startService...");
      }
    });
    // The first clip is taken off the queue before synthesis, so the queue size always counts the
    // clips not yet started.
    TTSVoice ttsVoice = mTTSVoices.remove(0);
    mVoiceFilePathToBeTransferred = ttsVoice.path;
    mVoiceTextToBeTransferred = ttsVoice.text;
    LOGD(TAG, "First wav=" + mVoiceTextToBeTransferred);
    // The progress listener is only called for requests that carry an utterance id; the text
    // itself is used as the id.
    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, mVoiceTextToBeTransferred);
    mTTS.synthesizeToFile(mVoiceTextToBeTransferred, myHashRender, mVoiceFilePathToBeTransferred);
  }

  @Override
  public void onDetach()
  {
    LOGD(TAG, "onDetach");

    // Saves the current pieces, including any empty piece that was turned into a single space
    // during a run.
    final SharedPreferences.Editor editor = mSP.edit();
    editor.putString(PREF_KEY_HEAD, mTexts[0]);
    editor.putString(PREF_KEY_HOUR_HEAD, mTexts[1]);
    editor.putString(PREF_KEY_HOUR_TAIL, mTexts[2]);
    editor.putString(PREF_KEY_MIN_HEAD, mTexts[3]);
    editor.putString(PREF_KEY_MIN_TAIL, mTexts[4]);
    editor.putString(PREF_KEY_MIN_00, mTexts[5]);
    editor.putString(PREF_KEY_TAIL, mTexts[6]);
    editor.apply();

    // Releases the engine created in onAttach; a run still in progress gets no further callbacks
    // from this engine.
    mTTS.shutdown();
    if (mMessageReceiverRegistered)
    {
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
      mMessageReceiverRegistered = false;
    }
    super.onDetach();
  }

  private class TTSVoice
  {
    final String text;
    final String path;

    TTSVoice(final String text, final String path)
    {
      this.text = text;
      this.path = path;
    }
  }

  /**
   * Pages come from Constant.CLOCK_VOICE: each page edits some pieces, page 6 previews, and every
   * later position shows the create-and-test page.
   */
  public class MyClockVoiceAdapter extends PagerAdapter
  {
    private final LayoutInflater mInflater;

    public MyClockVoiceAdapter(final Context context)
    {
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
      return Constant.CLOCK_VOICE.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
      LOGD(TAG, "instantiateItem, position=" + position);
      View root = null;
      // Positions 1 to 5 each edit the pieces whose index is given to their watcher, so the page
      // order must match the mTexts order.
      switch (position)
      {
        case 0:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_0, container, false);
          final TextView textView = (TextView) root.findViewById(R.id.textViewIntro);
          textView.setText(Html.fromHtml(getString(R.string.clock_voice_intro_msg)));
          break;
        case 1:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_1, container, false);
          final EditText editText = (EditText) root.findViewById(R.id.editTextHead);
          editText.setText(mTexts[0]);
          editText.addTextChangedListener(new MyTextWatcher(0));
          break;
        case 2:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_2, container, false);
          final EditText editTextHourHead = (EditText) root.findViewById(R.id.editTextHourHead);
          editTextHourHead.setText(mTexts[1]);
          editTextHourHead.addTextChangedListener(new MyTextWatcher(1));

          final EditText editTextHourTail = (EditText) root.findViewById(R.id.editTextHourTail);
          editTextHourTail.setText(mTexts[2]);
          editTextHourTail.addTextChangedListener(new MyTextWatcher(2));
          break;
        case 3:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_3, container, false);
          final EditText editTextMinuteHead = (EditText) root.findViewById(R.id.editTextMinuteHead);
          editTextMinuteHead.setText(mTexts[3]);
          editTextMinuteHead.addTextChangedListener(new MyTextWatcher(3));

          final EditText editTextMinuteTail = (EditText) root.findViewById(R.id.editTextMinuteTail);
          editTextMinuteTail.setText(mTexts[4]);
          editTextMinuteTail.addTextChangedListener(new MyTextWatcher(4));
          break;
        case 4:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_4, container, false);
          final EditText editTextMinute00 = (EditText) root.findViewById(R.id.editTextMinute00);
          editTextMinute00.setText(mTexts[5]);
          editTextMinute00.addTextChangedListener(new MyTextWatcher(5));
          break;
        case 5:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_5, container, false);
          final EditText editTextTail = (EditText) root.findViewById(R.id.editTextTail);
          editTextTail.setText(mTexts[6]);
          editTextTail.addTextChangedListener(new MyTextWatcher(6));
          break;
        case 6:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_6, container, false);

          mEditTextResult59 = (TextView) root.findViewById(R.id.editTextResult59);
          // Shows the last built preview, which is empty until page 6 has been selected once.
          mEditTextResult59.setText(mTextResult59);

          mEditTextResult00 = (TextView) root.findViewById(R.id.editTextResult00);
          mEditTextResult00.setText(mTextResult00);

          final FButton buttonSay00 = (FButton) root.findViewById(R.id.buttonSay00);
          buttonSay00.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              mTTS.speak(mTextResult00,
                  TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
                  null);
            }
          });

          final FButton buttonSay59 = (FButton) root.findViewById(R.id.buttonSay59);
          buttonSay59.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              mTTS.speak(mTextResult59,
                  TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
                  null);
            }
          });
          break;
        // Every position past 6 inflates this page, so if CLOCK_VOICE has more than eight entries
        // the page appears more than once and the last one made owns the shared fields.
        default:
          root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_7, container, false);
          mEditTextTTSState = (TextView) root.findViewById(R.id.editTextTTSState);

          mButtonCreateVoices = (FButton) root.findViewById(R.id.buttonCreateVoices);
          // A page made again while the files are being made keeps its button off.
          mButtonCreateVoices.setEnabled(isCancelable());
          mButtonCreateVoices.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(final View v)
            {
              // Cancelling, the orientation lock and the button are all released together by the
              // receiver once the queue is empty.
              setCancelable(false); //현재 다이얼로그를 버리기 위해서는 wave 파일 생성 및 전송이 완료되어야 한다.
              Util.lockOrientation(getActivity());

              if (mEditTextTTSState != null)
              {
                mEditTextTTSState.setText("");
              }
              mButtonCreateVoices.setEnabled(false);
              create_transferClockVoiceFiles();
            }
          });

          final FButton buttonPlayInGear = (FButton) root.findViewById(R.id.buttonPlayInGear);
          buttonPlayInGear.setOnClickListener(new View.OnClickListener()
          {
            @Override public void onClick(final View v)
            {
              // Asks the service to play the clock voice; it does not touch the queue or the
              // dialog state.
              Intent intent = new Intent(getActivity(),
                  FoFoClockService.class);
              intent.setAction("action.test.clock.voice");
              mContext.startService(intent);
            }
          });

          break;
      }
      // The view is both added and returned, so destroyItem can remove it and isViewFromObject can
      // match it by identity.
      container.addView(root, 0);
      return root;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object view)
    {
      LOGD(TAG, "destroyItem, position=" + position);
      container.removeView((View) view);
    }
    @Override
    public boolean isViewFromObject(final View v, final Object o)
    {
      return v == o;
    }
    @Override
    public CharSequence getPageTitle(final int position)
    {
      // The first element of each CLOCK_VOICE row is read as a string resource id for the tab
      // title.
      return getResources().getString(Constant.CLOCK_VOICE[position][0]);
    }
  }

  /**
   * Copies each edit straight into mTexts at the index the watcher was built with, so no save step
   * is needed before preview or synthesis.
   */
  private class MyTextWatcher implements android.text.TextWatcher
  {
    final private int mId;

    private MyTextWatcher(int id)
    {
      mId = id;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      mTexts[mId] = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
  }

  /**
   * Creates the engine and, once it reports success, checks whether the locale has voice data;
   * missing data opens the system installer, while an unsupported locale is only logged.
   */
  private void createTextToSpeech(final Context context, final Locale locale) {
    mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener()
    {
      @Override
      public void onInit(final int status)
      {
        if (status == TextToSpeech.SUCCESS)
        {
          LOGD(TAG, "TextToSpeech.SUCCESS");
          // The null check only affects the availability test; setLanguage below is given the
          // locale argument as passed.
          final Locale locale_local = (locale == null) ? Locale.getDefault() : locale;

          final int result = mTTS.isLanguageAvailable(locale_local);
          switch (result) {
            case TextToSpeech.LANG_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
              LOGD(TAG, "SUPPORTED");
              mTTS.setLanguage(locale);
              break;

            case TextToSpeech.LANG_MISSING_DATA:
              LOGD(TAG, "MISSING_DATA");
              LOGD(TAG, "require data...");
              // Opens the engine's data installer through the supplied context; nothing here
              // retries the setup after the install.
              final Intent installIntent = new Intent();
              installIntent
              .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
              context.startActivity(installIntent);
              break;

            case TextToSpeech.LANG_NOT_SUPPORTED:
              LOGD(TAG, "NOT SUPPORTED");
              break;
          } // switch
        }
        else
        {
          LOGD(TAG, "TextToSpeech.ERROR");
        }
      }
    });
  }

  /**
   * Advances the chain: each call shows progress, then either synthesizes the next clip or, with
   * the queue empty, finishes the run.
   */
  private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Get extra data included in the Intent
      final String fPath = intent.getStringExtra("file");
      LOGD(TAG, "file received: " + fPath);

      // The error path calls this from the speech engine's callback, which is not the UI thread,
      // so view updates are posted to the UI thread.
      mContext.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          if (mEditTextTTSState != null)
          {
            if (fPath != null)
            {
              // A path ending in "/wav/.h3.wav" shows as ".h3.wav".
              final String name = fPath.substring(fPath.lastIndexOf("/") + 1);
              // Integer division gives the percent of clips finished: with 74 clips and 73 left,
              // (74-73)*100/74 = 1; with none left, 100.
              final int ratio = Math.round((mTotalSize - mTTSVoices.size()) * 100 / mTotalSize);
              String str = mContext.getString(R.string.voice_transferred);
              mEditTextTTSState.setText(" (" + ratio + "%)" + name + " " + str);
            }
          }
        }
      });

      // The clip is taken off the queue before synthesis, matching the first request made in
      // create_transferClockVoiceFiles.
      if (mTTSVoices.size() > 0)
      {
        TTSVoice ttsVoice = mTTSVoices.remove(0);
        mVoiceFilePathToBeTransferred = ttsVoice.path;
        mVoiceTextToBeTransferred = ttsVoice.text;
        LOGD(TAG, "Next TTS=" + mVoiceTextToBeTransferred + ", path=" + mVoiceFilePathToBeTransferred);
        final HashMap<String, String> myHashRender = new HashMap<>();
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, mVoiceTextToBeTransferred);
        mTTS.synthesizeToFile(mVoiceTextToBeTransferred, myHashRender, mVoiceFilePathToBeTransferred);
      }
      else
      {
        setCancelable(true); //현재 다이얼로그를 버리거나 닫을 수 있다.
        Util.lockOrientation(mContext, false);
        // 1 when the final broadcast named a file; 0 when it did not or when the error path ended
        // the run with an empty intent.
        mListener.playSound(fPath == null ? 0 : 1);

        mContext.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            if (mButtonCreateVoices != null)
            {
              mButtonCreateVoices.setEnabled(true);
            }
          }
        });

        // 더 이상 Broadcasting Message를 청취할 필요가 없게 되면, unregister 한다.
        if (mMessageReceiverRegistered)
        {
          LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
          mMessageReceiverRegistered = false;
        }
      }
    }
  };

  /**
   * The host activity must implement this or onAttach throws; playSound gets 1 for a run that
   * ended on a delivered file and 0 otherwise.
   */
  public interface OnClockVoiceFragmentInteractionListener
  {
    public void playSound(int id);
  }
}
