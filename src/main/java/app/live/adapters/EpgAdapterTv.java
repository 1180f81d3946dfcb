package app.live.adapters;

import android.content.Context;

import java.util.Vector;

import app.live.adapter.EpgAdapter;
import app.live.model.EpgProgram;

/** The short EPG of the M3U TV-box screens on TV, as EpgAdapter. */
public class EpgAdapterTv extends EpgAdapter {
    public EpgAdapterTv(Vector<EpgProgram> data, Context context) {
        super(data, context);
    }
}
