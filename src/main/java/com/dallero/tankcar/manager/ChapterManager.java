/*
 * Loads the tree of chapters, levels and steps from the JSON asset chapter.txt using Gson, and
 * holds the chapter, level and step the caller has selected. It looks up levels and steps by id,
 * builds numeric keys from program and condition data, and saves the highest passed level through
 * SPUtil. read must run first, because it fills the chapter list and stores the Context that the
 * progress methods use. The list is null until read succeeds.
 */
package com.dallero.tankcar.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.Chapter;
import com.dallero.tankcar.model.Level;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.model.Step;
import com.dallero.tankcar.util.SPUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChapterManager {

    /**
     * Base offsets keep the kinds of key apart: character keys start at 100, type keys at 200 and
     * condition keys at 300, as long as the value added stays below 100.
     */
    public static final int CHARACTER_CODE = 100;
    public static final int TYPE_CODE = 200;
    public static final int CONDITION_CODE = 300;
    private ArrayList<Chapter> mChapters;
    private Context mContext;
    private Chapter chapter;
    private Level level;
    private Step step;

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    /**
     * The whole file is joined line by line with "\n" and parsed in one pass; try-with-resources
     * closes the reader and the stream.
     */
    public void read(Context pContext) {
        mContext = pContext;
        try (InputStream in = pContext.getAssets().open("chapter.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            String json = buffer.toString();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Chapter>>() {
            }.getType();
            // An IOException leaves mChapters unchanged (null on a first call); Gson parse errors
            // are unchecked and propagate.
            mChapters = gson.fromJson(json, type);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Step getStepById(Level pLevel, int pStepId) {
        // Linear search in which the first step with a matching id wins; the method returns null
        // when none matches.
        for (Step s : pLevel.getSteps()) {
            if (s.getId() == pStepId) {
                return s;
            }
        }
        return null;
    }

    public Level getLevelById(Chapter pChapter, int pLevelId) {
        for (Level l : pChapter.getLevels()) {
            if (l.getId() == pLevelId) {
                return l;
            }
        }
        return null;
    }

    public ArrayList<Chapter> getChapters() {
        return mChapters;
    }

    public int[] creatNoteKey(ProgramData pProgramData) {
        int[] noteKey = new int[2];
        // For character 3 and type 5, the key is {103, 205}.
        noteKey[0] = CHARACTER_CODE + pProgramData.character;
        noteKey[1] = TYPE_CODE + pProgramData.type;
        return noteKey;
    }

    public int creatConditionKey(ActionData pConditionData) {
        // Condition type 2 gives key 302.
        return CONDITION_CODE + pConditionData.type;
    }

    /**
     * 保存通过的关
     */
    public void saveProgress(int pLevelProgress) {
        Log.i("test", getProgress() + "|progress" + pLevelProgress);
        // The stored value only grows: saving 4 over a stored 6 keeps 6.
        if (getProgress() < pLevelProgress) {
            SPUtil.putInt(mContext, "progress", pLevelProgress);
        }
    }

    /**
     * 获取通过的关
     */
    public int getProgress() {
        // Returns 0 when nothing has been saved yet.
        return SPUtil.getInt(mContext, "progress", 0);
    }
}
