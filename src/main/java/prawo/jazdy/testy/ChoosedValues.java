/*
 * Holds app-wide state in static fields and saves it to, or restores it from, a SharedPreferences
 * store. writePrefs stores the question numbers (from QuestionsHelper.INSTANCE) and the
 * difficult-question list as Gson JSON, plus flags, counters and the category. readPrefs restores
 * the same keys, except x138Saved, which only readCsvSaved reads back. Because every field is
 * static, any ChoosedValues instance reads and writes the same shared state.
 */
package prawo.jazdy.testy;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import prawo.jazdy.testy.Results.ResultElement;
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper;

public class ChoosedValues {
   public static Uri uri = null;
   public static ArrayList<String[]> learningQuestions = new ArrayList<>();

   public static List<String[]> sheet;
   public static File localFile;
   public static boolean internet;
   public static boolean isAvailable = false;

   public static boolean goLearning = false;
   public static boolean firstLearning = true;
   public static boolean firstChecking= true;
   public static boolean firstExam = true;

   public static boolean rated = false;
   public static boolean firstVideo = true;
   public static int firstVids = 0;

   public static long firstExamMilis = 0L;
   public static int questionNumber = 0;
   public static ArrayList<String[]> questions;
   public static ArrayList<ResultElement> questionsAndAnswers = new ArrayList<>();
   public static ArrayList<ResultElement> learningAnswers = new ArrayList<>();
   public static String category = "";
   /**
    * Stays -1 until readPrefs finds a stored "version" int; writePrefs never writes that key.
    */
   public static int version = -1;
   public static int learningAfterBilling = 1;
   public static boolean sheetReady = false;
   public static boolean x138Saved = false;
   public static boolean initialized = false;
   public static boolean langSet = false;
   public static boolean fetchingStarted = false;
   public static boolean dontShowAdded = false;
   public static boolean dontShowRemoved = false;
   /**
    * Saved as a JSON array under "difficult" and replaced wholesale on read, not merged.
    */
   public static ArrayList<Integer> difficultQuestions = new ArrayList<>();


    /**
     * All puts are batched in one editor and applied once at the end, so the store is updated
     * together and asynchronously rather than key by key.
     */
    public void writePrefs(SharedPreferences p){
        SharedPreferences.Editor e = p.edit();

        e.putString("lastQuestions", new Gson().toJson(QuestionsHelper.INSTANCE.getQuestionNumbers()));
        e.putString("difficult", new Gson().toJson(ChoosedValues.difficultQuestions));
        e.putString("category", ChoosedValues.category);

        e.putBoolean("firstLearning", ChoosedValues.firstLearning);
        e.putBoolean("firstChecking", ChoosedValues.firstChecking);
        e.putBoolean("firstExam", ChoosedValues.firstExam);
        e.putBoolean("rated", ChoosedValues.rated);
        e.putBoolean("firstVideo", ChoosedValues.firstVideo);
        e.putBoolean("x138Saved", ChoosedValues.x138Saved);
        e.putBoolean("dontShowAdded", ChoosedValues.dontShowAdded);
        e.putBoolean("dontShowRemoved", ChoosedValues.dontShowRemoved);

        e.putLong("firstExamMilis", ChoosedValues.firstExamMilis);
        e.putInt("questionNumber", ChoosedValues.questionNumber);
        e.putInt("firstVids", ChoosedValues.firstVids);
        e.apply();

    }
    public void readPrefs(SharedPreferences p){


        // Gson returns null for a null string, so a missing "lastQuestions" key leaves
        // QuestionsHelper's current numbers untouched.
        Integer[] outputIntegersArray = new Gson().fromJson(p.getString("lastQuestions", null), new TypeToken<Integer[]>() {}.getType());
        if (outputIntegersArray != null)QuestionsHelper.INSTANCE.setQuestionNumbers(outputIntegersArray);
        // Appends a single 0 when the array is shorter than 9, so it pads by one element only: 8
        // stored numbers become 9, but 7 become 8.
        if (QuestionsHelper.INSTANCE.getQuestionNumbers().length < 9)QuestionsHelper.INSTANCE.setQuestionNumbers(ArrayUtils.add(QuestionsHelper.INSTANCE.getQuestionNumbers(), 0));
        ArrayList<Integer> outputArray = new Gson().fromJson(p.getString("difficult", null), new TypeToken<ArrayList<Integer>>() {}.getType());
        // A missing or null "difficult" entry keeps the existing list object instead of clearing
        // it.
        if (outputArray != null)ChoosedValues.difficultQuestions = outputArray;

        // Each default is the field's current value, so an absent key leaves that field as it was
        // rather than resetting it.
        ChoosedValues.category = p.getString("category", ChoosedValues.category);

        ChoosedValues.firstLearning = p.getBoolean("firstLearning", ChoosedValues.firstLearning);
        ChoosedValues.firstChecking = p.getBoolean("firstChecking", ChoosedValues.firstChecking);
        ChoosedValues.firstExam = p.getBoolean("firstExam", ChoosedValues.firstExam);
        ChoosedValues.rated = p.getBoolean("rated", ChoosedValues.rated);
        ChoosedValues.firstVideo = p.getBoolean("firstVideo", ChoosedValues.firstVideo);
        ChoosedValues.dontShowAdded = p.getBoolean("dontShowAdded", ChoosedValues.dontShowAdded);
        ChoosedValues.dontShowRemoved = p.getBoolean("dontShowRemoved", ChoosedValues.dontShowRemoved);

        ChoosedValues.firstExamMilis = p.getLong("firstExamMilis", ChoosedValues.firstExamMilis);
        ChoosedValues.questionNumber = p.getInt("questionNumber", ChoosedValues.questionNumber);
        ChoosedValues.firstVids = p.getInt("firstVids", ChoosedValues.firstVids);

        ChoosedValues.version = p.getInt("version", ChoosedValues.version);

    }

    /**
     * Restores only x138Saved, the one flag that writePrefs saves but readPrefs does not load, so
     * callers need both reads to get back everything writePrefs stored.
     */
    public void readCsvSaved(SharedPreferences p){
        ChoosedValues.x138Saved = p.getBoolean("x138Saved", ChoosedValues.x138Saved);
    }
}
