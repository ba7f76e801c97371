/*
 * Lets the user build a spoken time announcement from six editable text pieces and a word-order
 * flag, preview it with the platform text-to-speech engine, and turn it into twelve wav files, one
 * for each hour at ten past, which are handed one at a time to FoFoClockService. The pieces live
 * in mTexts. They are loaded from the default SharedPreferences in onAttach, edited on
 * MyClockVoiceAdapter's pages and written back in onDetach. File making is a chain:
 * create_transferClockVoiceFiles queues the files and synthesizes the first, onDone asks the
 * service to send it, and each "result.clock.voice" broadcast makes mMessageReceiver synthesize
 * the next one until the queue is empty.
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
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrira.fofoclockstyler.BuildConfig;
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

/*
 * Activities that contain this fragment must implement the
 * {@link OnClock10VoiceFragmentInteractionListener} interface.
 */
public class Clock10VoiceFragment extends DialogFragment {
    /**
     * Link target that the "samsung" flavor's intro text turns into a tap that starts
     * FoFoClockService; other links in that text do nothing when tapped.
     */
    private static final String URL_FOFOCLOCK_PLUGIN = "fofoclock.plugin";
    private static final String TAG = LogUtil.makeLogTag(Clock10VoiceFragment.class);
    /**
     * Host activity, cast in onAttach; the receiver calls playSound on it once the file chain
     * ends.
     */
    private OnClock10VoiceFragmentInteractionListener mListener;
    /**
     * Host activity, used for strings, runOnUiThread, startService and LocalBroadcastManager; it
     * is set in onAttach before anything else reads it.
     */
    private Activity mContext;

    /**
     * File-making button on the last page; it is disabled while a chain runs and enabled again by
     * the receiver when the queue empties.
     */
    private FButton mButtonCreateVoices;

    /**
     * Default preferences of the host, read in onAttach and written in onDetach, so edits made in
     * between are stored only when the fragment detaches.
     */
    private SharedPreferences mSP; // 시간음성시계의 모든 상태를 SharedPreference
                                   // 파일에 보존하자.

    private final String[] mTexts = new String[7];

    /**
     * Keys for the seven mTexts slots, in order: slot 0 holds "true" or "false" for hour-first
     * order, and slots 1 to 6 hold the head, hour head, hour tail, ten-minute head, ten-minute
     * tail and tail.
     */
    private static final String PREF_KEY_10_HOUR_FIRST = "com.galrira.fofoclock.clockvoice.10_HOUR_FIRST";
    private static final String PREF_KEY_10_HEAD = "com.galrira.fofoclock.clockvoice.10_HEAD";
    private static final String PREF_KEY_10_HOUR_HEAD = "com.galrira.fofoclock.clockvoice.10_HOUR_HEAD";
    private static final String PREF_KEY_10_HOUR_TAIL = "com.galrira.fofoclock.clockvoice.10_HOUR_TAIL";
    private static final String PREF_KEY_10_MIN_HEAD = "com.galrira.fofoclock.clockvoice.10_MIN_HEAD";
    private static final String PREF_KEY_10_MIN_TAIL = "com.galrira.fofoclock.clockvoice.10_MIN_TAIL";
    private static final String PREF_KEY_10_TAIL = "com.galrira.fofoclock.clockvoice.10_TAIL";

    /**
     * Preview view on the result page; it is null until that page is first built, which is why
     * onPageSelected checks it before writing.
     */
    private TextView mEditTextResult10;
    /**
     * Preview sentence for 12 o'clock and 10 minutes, rebuilt each time the result page is
     * selected and spoken by the say button.
     */
    private String mTextResult10 = "";
    /**
     * Created in onAttach and shut down in onDetach; both the preview and the file synthesis go
     * through this one engine and its one utterance listener.
     */
    private TextToSpeech mTTS;

    /**
     * Progress line on the last page; the receiver writes the percentage and the name of each file
     * sent.
     */
    private TextView mEditTextTTSState;
    /**
     * Queue of files not yet started; its head is removed just before each synthesizeToFile call,
     * so its size counts the files still waiting.
     */
    private final ArrayList<TTSVoice> mTTSVoices = new ArrayList<>();

    /**
     * Path of the one file being synthesized; onDone reads it to tell the service which file to
     * send, so only one synthesis can be in flight at a time.
     */
    private String mVoiceFilePathToBeTransferred;
    /**
     * Lets the receiver be registered once per chain, on the first onDone, and unregistered at
     * most once, either at the end of the chain or in onDetach.
     */
    private boolean mMessageReceiverRegistered;
    /**
     * File count of the current chain, twelve after create_transferClockVoiceFiles; the progress
     * percentage is measured against it.
     */
    private int mTotalSize;

    /**
     * Handles each "result.clock.voice" broadcast as well as the direct call from onError; a
     * "file" extra marks a sent file, and an Intent without one ends the chain with sound 0.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when called from onError, which skips the progress text and selects sound 0
            // further down.
            final String fPath = intent.getStringExtra("file");
            LogUtil.LOGD(TAG, "file received: " + fPath);

            // UI를 변경하는 작업은 UI 스레드의 run() 안에서 실행합니다.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditTextTTSState != null && fPath != null) {
                        // Keeps only the part after the last slash, such as ".10h1.wav".
                        String name = fPath.substring(fPath.lastIndexOf("/") + 1);
                        // Counts the files already taken off the queue, using integer division:
                        // after the first file 11 remain, so (12 - 11) * 100 / 12 = 8, and with
                        // the queue empty it shows 100.
                        int ratio = Math.round((mTotalSize - mTTSVoices.size()) * 100 / mTotalSize);
                        String str = mContext.getString(R.string.voice_transferred);
                        mEditTextTTSState.setText(" (" + ratio + "%)" + name + " " + str);
                    }
                }
            });

            // 재귀적으로 계속 실행함.
            if (mTTSVoices.size() > 0) {
                // Takes the next file and synthesizes it; its onDone starts the service again and
                // the next broadcast returns here, repeating until the queue is empty.
                TTSVoice ttsVoice = mTTSVoices.remove(0);
                mVoiceFilePathToBeTransferred = ttsVoice.path;
                final String ttsVoiceText = ttsVoice.text;
                // It is ASYNCHRONOUS call!
                HashMap<String, String> myHashRender = new HashMap<>();
                // The spoken text doubles as the utterance id; the listener ignores the id and
                // relies on mVoiceFilePathToBeTransferred instead.
                myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ttsVoiceText);
                mTTS.synthesizeToFile(ttsVoiceText, myHashRender, mVoiceFilePathToBeTransferred);
            } else {
                // 모두 작업 완료됨
                setCancelable(true);
                // Releases the orientation lock and, just above, the non-cancelable state that the
                // create button set, since no synthesis is pending any more.
                Util.lockOrientation(mContext, false);
                // A null path, as in onError's empty Intent, selects 0; a received file path
                // selects 1.
                mListener.playSound(fPath == null ? 0 : 1); // completed sound, or the error one.
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // The button exists only after the last page has been built.
                        if (mButtonCreateVoices != null) {
                            mButtonCreateVoices.setEnabled(true);
                        }
                    }
                });
                // The chain can end through onError before any onDone has registered the receiver,
                // so unregistering depends on the flag.
                if (mMessageReceiverRegistered) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
                    mMessageReceiverRegistered = false;
                }
            }
        }
    };

    public Clock10VoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all of the state comes from the default preferences read in onAttach.
     */
    public static Clock10VoiceFragment newInstance() {
        return new Clock10VoiceFragment();
    }

    /**
     * Binds the host, loads the seven slots with resource strings as defaults and starts creating
     * the TTS engine; the pages read mTexts, so this must run before any page is built.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.LOGD(TAG, "onAttach");
        mContext = activity;
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with a message that names
            // the interface.
            mListener = (OnClock10VoiceFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + OnClock10VoiceFragmentInteractionListener.class.getSimpleName());
        }

        // Retrieve all states of clock voice, from SharedPreference
        mSP = PreferenceManager.getDefaultSharedPreferences(activity);
        // Slot 0 defaults to "false", so the first run uses minute-first order.
        mTexts[0] = mSP.getString(PREF_KEY_10_HOUR_FIRST, "false");
        mTexts[1] = mSP.getString(PREF_KEY_10_HEAD, getString(R.string.clock_10_voice_head));
        mTexts[2] = mSP.getString(PREF_KEY_10_HOUR_HEAD, getString(R.string.clock_10_voice_hour_head));
        mTexts[3] = mSP.getString(PREF_KEY_10_HOUR_TAIL, getString(R.string.clock_10_voice_hour_tail));
        mTexts[4] = mSP.getString(PREF_KEY_10_MIN_HEAD, getString(R.string.clock_10_voice_minute_head));
        mTexts[5] = mSP.getString(PREF_KEY_10_MIN_TAIL, getString(R.string.clock_10_voice_minute_tail));
        mTexts[6] = mSP.getString(PREF_KEY_10_TAIL, getString(R.string.clock_10_voice_tail));

        // The engine finishes initializing later, in onInit, where the default locale is applied
        // if the engine has it.
        createTextToSpeech(activity, Locale.getDefault());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.LOGD(TAG, "onCreateView");
        // remove title bar
        if (getDialog() != null) {
            // requestFeature has to be called before the dialog's content is set, so the title bar
            // is removed here rather than in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // With a transparent window background, the look of the dialog comes from the inflated
            // layout alone.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View root = inflater.inflate(R.layout.fragment_dialog_clock_voice, container, false);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        // 주어진 컨트롤에서, 주어진 아이디를 고유 번호로 가진 컨트롤을 가져와 ViewPager 에 대임한다.
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // The ViewPager builds pages lazily, so fields such as mEditTextResult10,
        // mEditTextTTSState and mButtonCreateVoices stay null until their pages exist.
        MyClockVoiceAdapter adapter = new MyClockVoiceAdapter(getActivity());
        // PagerAdapter 를 ViewPager 에 대임한다.
        pager.setAdapter(adapter);
        // 페이저 탭에 ViewPager 를 대임한다.
        // 그러므로, 만약 pager 객체의 setAdapter() 를 호출하였다면 이 메소드
        // 이후에 호출해야 한다.
        tabs.setViewPager(pager);
        // The listener is attached through the tab strip, which was bound to the pager just above.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.LOGD(TAG, "현재 페이지가 선택, onPageSelected: " + position);
                // Page 6 is the result page, and the preview is rebuilt on each visit so edits
                // made on earlier pages show up.
                if (position == 6) { // 결과 페이지가 선택되었을 때
                    // With head A, hour head D, hour tail E, minute head B, minute tail C and tail
                    // F, minute-first gives "AB10CD12EF" and hour-first gives "AD12EB10CF".
                    if (mTexts[0].equals("false")) { // minute first
                        mTextResult10 = mTexts[1] + mTexts[4] + "10" + mTexts[5] + mTexts[2] + "12"
                                + mTexts[3] + mTexts[6];
                    } else { // hour first
                        mTextResult10 = mTexts[1] + mTexts[2] + "12" + mTexts[3] + mTexts[4] + "10"
                                + mTexts[5] + mTexts[6];
                    }
                    if (mEditTextResult10 != null) {
                        mEditTextResult10.setText(mTextResult10);
                    }
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() { //  After onAttach() & onCreateView(), onStart() is called.
        LogUtil.LOGD(TAG, "onStart");
        super.onStart();

        // Widens the dialog to the screen width minus 24dp and keeps the window's current height;
        // on a 1080 px screen at density 3 the padding is 72 px, giving a width of 1008 px.
        if (getDialog() != null) {
            // Set Fragment Dialog Full Width.
            int fullWidth;
            // Display.getSize needs API 13, so older devices fall back to getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                fullWidth = size.x;
            } else {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                fullWidth = display.getWidth();
            }
            // 24dp padding.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getResources().getDisplayMetrics());
            int w = fullWidth - padding;
            int h = getDialog().getWindow().getAttributes().height;
            getDialog().getWindow().setLayout(w, h);
        }
    }

    /**
     * Builds the twelve hour texts and paths, resets the queue and total, installs the utterance
     * listener and starts the chain with hour 1; onDone and mMessageReceiver drive the rest. Only
     * the create button calls it, after making the dialog non-cancelable and locking orientation.
     */
    private void create_transferClockVoiceFiles() {
        LogUtil.LOGD(TAG, "create_transferClockVoiceFiles()");
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();

        // Create full Clock voice in RAM and its file name Strings.
        for (int j = 1; j <= 12; j++) {
            // Files are named ".10h1.wav" to ".10h12.wav" after j and go in the "wav" folder under
            // Constant.APP_ROOT_PATH.
            fileNames.add(".10h" + j + ".wav");
            // Same composition as the preview, with hour j in place of 12; for j = 3 in
            // minute-first order: head, minute head, "10", minute tail, hour head, "3", hour tail,
            // tail.
            if (mTexts[0].equals("false")) {
                texts.add(mTexts[1] + mTexts[4] + "10" + mTexts[5] + mTexts[2] + j + mTexts[3] + mTexts[6]);
            } else {
                texts.add(mTexts[1] + mTexts[2] + j + mTexts[3] + mTexts[4] + "10" + mTexts[5] + mTexts[6]);
            }
        }

        String basePath = new File(Constant.APP_ROOT_PATH, "wav").toString() + File.separator;
        // Clearing drops anything left from an earlier chain before the new twelve are queued.
        mTTSVoices.clear();
        mTotalSize = texts.size();
        for (int k = 0; k < mTotalSize; k++) {
            mTTSVoices.add(new TTSVoice(texts.get(k), basePath + fileNames.get(k)));
        }
        HashMap<String, String> myHashRender = new HashMap<>();
        // The listener is replaced on every run; onDetach sets it to null before shutting the
        // engine down.
        mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                LogUtil.LOGD(TAG, "synthesizeToFile onDone");
                // The receiver is registered before the first send request, so a
                // "result.clock.voice" broadcast that follows can reach it.
                if (!mMessageReceiverRegistered) {
                    LocalBroadcastManager.getInstance(getActivity())
                            .registerReceiver(mMessageReceiver,
                                    new IntentFilter("result.clock.voice"));
                    mMessageReceiverRegistered = true;
                }
                // Asks FoFoClockService to send the file just written; the path comes from the
                // shared field, because utteranceId holds the text, not the path.
                Intent intent = new Intent(getActivity(), FoFoClockService.class);
                intent.setAction("action.send.voice");
                intent.putExtra("filePath", mVoiceFilePathToBeTransferred);
                mContext.startService(intent);
            }

            @Override
            public void onError(String utteranceId) {
                // A file that cannot be made ends the chain: with the queue dropped, the
                // receiver's end of the queue unlocks the dialog, and no file name means the
                // error sound.
                mTTSVoices.clear();
                // Called directly on whichever thread delivers onError; the receiver posts its
                // view updates with runOnUiThread.
                mMessageReceiver.onReceive(mContext, new Intent());
            }
        });

        // 첫 번째 음성 파일을 전송한다. UI 업데이트는 BroadCast를 받은 후에 하자!
        TTSVoice ttsVoice = mTTSVoices.remove(0);
        // Starts the first file here; later files are started by mMessageReceiver, using the same
        // remove-then-synthesize steps.
        mVoiceFilePathToBeTransferred = ttsVoice.path;
        final String ttsVoiceText = ttsVoice.text;
        // It is ASYNCHRONOUS call!
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ttsVoiceText);
        mTTS.synthesizeToFile(ttsVoiceText, myHashRender, mVoiceFilePathToBeTransferred);
    }

    @Override
    public void onDetach() {
        // Saves the seven slots, detaches and shuts down the TTS engine, and unregisters the
        // receiver if a chain is still running; files still queued are not made.
        LogUtil.LOGD(TAG, "onDetach");
        // Save all states of Clock voice.
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(PREF_KEY_10_HOUR_FIRST, mTexts[0]);
        editor.putString(PREF_KEY_10_HEAD, mTexts[1]);
        editor.putString(PREF_KEY_10_HOUR_HEAD, mTexts[2]);
        editor.putString(PREF_KEY_10_HOUR_TAIL, mTexts[3]);
        editor.putString(PREF_KEY_10_MIN_HEAD, mTexts[4]);
        editor.putString(PREF_KEY_10_MIN_TAIL, mTexts[5]);
        editor.putString(PREF_KEY_10_TAIL, mTexts[6]);
        // apply writes in the background, so detaching does not wait on storage.
        editor.apply();
        // Stop all TTS processing.
        mTTS.setOnUtteranceProgressListener(null);
        mTTS.shutdown();
        if (mMessageReceiverRegistered) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
            mMessageReceiverRegistered = false;
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        LogUtil.LOGD(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Builds pages by position: intro, word order, head, hour pieces, ten-minute pieces, tail,
     * result preview and file making for positions 0 to 7.
     */
    public class MyClockVoiceAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;

        public MyClockVoiceAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Page count and titles both come from Constant.CLOCK_10_VOICE; any position past 7
            // falls through to the file-making layout.
            return Constant.CLOCK_10_VOICE.length;
        }

        // Create the page for the given position.  The adapter is responsible
        // for adding the view to the container given here, although it only
        // must ensure this is done by the time it returns from
        // {@link #finishUpdate()}.
        //
        // @param container The containing View in which the page will be shown.
        // @param position The page position to be instantiated.
        // @return Returns an Object representing the new page.  This does not
        // need to be a View, but can be some other container of the page.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String TAG = "instantiateItem";
            // The local TAG shadows the class field, so the outer TAG is named in full.
            LogUtil.LOGD(Clock10VoiceFragment.TAG, TAG + ", position=" + position);
            View root;
            switch (position) {
                case 0:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_0, container, false);
                    TextView textView = (TextView) root.findViewById(R.id.textViewIntro);
                    // Only the "samsung" and "google" flavors fill the intro from the HTML string;
                    // other flavors keep the layout's text.
                    switch (BuildConfig.FLAVOR) {
                        case "samsung":
                            // Each URLSpan is replaced by a ClickableSpan over the same range and
                            // with the same flags, so taps are handled in the app;
                            // LinkMovementMethod below makes them respond.
                            CharSequence sequence = Html.fromHtml(
                                    getString(R.string.clock_10_voice_intro_msg));
                            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
                            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
                            for (final URLSpan span : urls) {
                                int start = strBuilder.getSpanStart(span);
                                int end = strBuilder.getSpanEnd(span);
                                int flags = strBuilder.getSpanFlags(span);
                                ClickableSpan clickable = new ClickableSpan() {
                                    public void onClick(View view) {
                                        // Do something with span.getURL() to handle the link click...
                                        if (span.getURL().equals(URL_FOFOCLOCK_PLUGIN)) {
                                            Intent intent = new Intent(getActivity(), FoFoClockService.class);
                                            intent.setAction("");
                                            mContext.startService(intent);
                                        }
                                    }
                                };
                                strBuilder.setSpan(clickable, start, end, flags);
                                strBuilder.removeSpan(span);
                            }
                            textView.setText(strBuilder);
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            break;
                        case "google":
                            textView.setText(Html.fromHtml(getString(R.string.clock_10_voice_intro_msg)));
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_10_voice_2, container,
                            false);
                    RadioGroup rd = (RadioGroup) root.findViewById(R.id.radioGroupClock10);
                    // The radio state mirrors slot 0: "false" checks minute-first and any other
                    // value checks hour-first.
                    rd.check(mTexts[0].equals("false") ? R.id.radioButtonMinuteFirst
                            : R.id.radioButtonHourFirst);
                    // Set a listener that will be called when the checked radio
                    // button changes in this group.
                    rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == R.id.radioButtonHourFirst) {
                                // Stored as text so that the flag fits the same string array and
                                // preference format as the other slots.
                                mTexts[0] = "true";
                            } else {
                                mTexts[0] = "false";
                            }
                            LogUtil.LOGD(Clock10VoiceFragment.TAG, "mHourFirst= " + mTexts[0]);
                        }
                    });
                    break;
                case 2:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_1, container,
                            false);
                    EditText editText = (EditText) root.findViewById(R.id.editTextHead);
                    editText.setText(mTexts[1]);
                    // Each watcher writes straight into its slot, so mTexts holds the latest typed
                    // text without a separate save step.
                    editText.addTextChangedListener(new MyTextWatcher(1));
                    break;
                case 3:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_2, container,
                            false);
                    editText = (EditText) root.findViewById(R.id.editTextHourHead);
                    editText.setText(mTexts[2]);
                    editText.addTextChangedListener(new MyTextWatcher(2));
                    editText = (EditText) root.findViewById(R.id.editTextHourTail);
                    editText.setText(mTexts[3]);
                    editText.addTextChangedListener(new MyTextWatcher(3));
                    break;
                case 4:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_10_voice_3, container,
                            false);
                    editText = (EditText) root.findViewById(R.id.editText10MinuteHead);
                    editText.setText(mTexts[4]);
                    editText.addTextChangedListener(new MyTextWatcher(4));
                    editText = (EditText) root.findViewById(R.id.editText10MinuteTail);
                    editText.setText(mTexts[5]);
                    editText.addTextChangedListener(new MyTextWatcher(5));
                    break;
                case 5:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_5, container,
                            false);
                    editText = (EditText) root.findViewById(R.id.editTextTail);
                    editText.setText(mTexts[6]);
                    editText.addTextChangedListener(new MyTextWatcher(6));
                    break;
                case 6:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_10_voice_6, container,
                            false);
                    mEditTextResult10 = (TextView) root.findViewById(R.id.editTextResult10);
                    // Shows the last preview, which is empty until the result page has been
                    // selected once; onPageSelected refreshes it.
                    mEditTextResult10.setText(mTextResult10);
                    FButton buttonSay10 = (FButton) root.findViewById(R.id.buttonSay10);
                    buttonSay10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Speak the current mTextResult10.
                            mTTS.speak(mTextResult10, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    });
                    break;
                case 7:
                // Position 7 and any higher position share the file-making page.
                default:
                    root = mInflater.inflate(R.layout.fragment_dialog_clock_voice_7, container,
                            false);
                    mEditTextTTSState = (TextView) root.findViewById(R.id.editTextTTSState);
                    mButtonCreateVoices = (FButton) root.findViewById(R.id.buttonCreateVoices);
                    // A page made again while the files are being made keeps its button off.
                    mButtonCreateVoices.setEnabled(isCancelable());
                    // A click makes the dialog non-cancelable, locks orientation and disables the
                    // button before starting the chain; the receiver undoes all three when the
                    // queue empties.
                    mButtonCreateVoices.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // TTS로 생성한 음성을 손목시계에 전송한다.
                            // No cancelable before operation finished.
                            setCancelable(false);
                            Util.lockOrientation(getActivity());
                            if (mEditTextTTSState != null) {
                                mEditTextTTSState.setText("");
                            }
                            mButtonCreateVoices.setEnabled(false);
                            create_transferClockVoiceFiles();
                        }
                    });
                    FButton buttonPlayInGear = (FButton) root.findViewById(R.id.buttonPlayInGear);
                    buttonPlayInGear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FoFoClockService.class);
                            // Starts the service with the test action; nothing in this fragment
                            // waits for a reply.
                            intent.setAction("action.test.clock10.voice");
                            mContext.startService(intent);
                        }
                    });
                    break;
            }
            // The returned view is also the page's key object, which isViewFromObject compares
            // against.
            container.addView(root, 0);
            return root;
        }

        // Remove a page for the given position.
        // @param container The containing View from which the page will be removed.
        // @param position The page position to be removed.
        // @param object The same object that was returned by
        // {@link #instantiateItem(View, int)}.
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            LogUtil.LOGD(Clock10VoiceFragment.TAG, "destroyItem, position=" + position);
            // Only removes the view; fields such as mEditTextResult10 still point at it until the
            // page is built again.
            container.removeView((View) view);
        }

        @Override
        // Determines whether a page View is associated with a specific key object
        // as returned by instantiateItem(ViewGroup, int).
        // @param view Page View to check for association with <code>object</code>
        // @param object Object to check for association with <code>view</code>
        // @return true if <code>view</code> is associated with the key object <code>object</code>
        public boolean isViewFromObject(View v, Object o) {
            // Key and view are the same object, because instantiateItem returns the view itself.
            return v == o;
        }

        @Override
        // This method may be called by the ViewPager to obtain a title string
        // to describe the specified page. This method may return null
        // indicating no title for this page. The default implementation returns null.
        // @param position
        // @return position 에 해당하는 화면의 제목을 리턴한다.
        public CharSequence getPageTitle(int position) {
            // The first entry of each row is a string resource id.
            return getResources().getString(Constant.CLOCK_10_VOICE[position][0]);
        }
    }

    /**
     * Copies every change in one edit field into mTexts at its index, which instantiateItem sets
     * from 1 to 6.
     */
    private class MyTextWatcher implements TextWatcher {
        private final int mId;

        private MyTextWatcher(int id) {
            mId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher is added after setText, so loading the stored text does not cause a
            // write.
            mTexts[mId] = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    // 시간 음성 시계를 위해서, 새로 만들어진 클래스
    private class TTSVoice {
        /**
         * Spoken text and target path of one queued file; both are read when it is taken off
         * mTTSVoices.
         */
        final String text; // To be used for TTS creating

        final String path; // File Path to be used for TTS saving

        TTSVoice(String text, String path) {
            this.text = text;
            this.path = path;
        }
    }

    /* This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity. */
    public interface OnClock10VoiceFragmentInteractionListener {
        /**
         * Gets 1 when the chain ended after a sent file and 0 when it ended without one, as
         * through onError.
         */
        void playSound(int soundId);
    }

    /**
     * Creates the engine; on success it sets the language if available or opens the platform's TTS
     * data install screen if data is missing, and an unsupported language or failed init is only
     * logged.
     */
    private void createTextToSpeech(final Context context, final Locale locale) {
        // TextToSpeech 객체를 생성할 때는 반드시 Context 객체를 사용해야 한다. ApplicationContext 를 쓰던, ActivityContext를 쓰던...
        mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int initStatus) {
                // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                if (initStatus == TextToSpeech.SUCCESS) {
                    LogUtil.LOGD(TAG, "TextToSpeech.SUCCESS");
                    // A null locale falls back to the device default for the availability check.
                    Locale langLocale = ((locale == null) ? Locale.getDefault() : locale);
                    switch (mTTS.isLanguageAvailable(langLocale)) {
                        case TextToSpeech.LANG_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            LogUtil.LOGD(TAG, "SUPPORTED");
                            mTTS.setLanguage(locale);
                            break;
                        case TextToSpeech.LANG_MISSING_DATA:
                            LogUtil.LOGD(TAG, "MISSING_DATA");
                            LogUtil.LOGD(TAG, "require data...");
                            Intent installIntent = new Intent();
                            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                            // Started from the given context, which here is the host activity
                            // passed in from onAttach.
                            context.startActivity(installIntent);
                            break;
                        case TextToSpeech.LANG_NOT_SUPPORTED:
                            LogUtil.LOGD(TAG, "NOT SUPPORTED");
                            break;
                    }
                } else {
                    // TextToSpeech.ERROR : Initialization failed.
                    LogUtil.LOGD(TAG, "TextToSpeech.ERROR");
                }
            }
        });
    }
}
