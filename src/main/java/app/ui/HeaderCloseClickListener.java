package app.ui;

import android.view.View;

import app.event.AppBus;
import app.event.CardMenuAction;

import obrirex.castalia.com.obrirex.customparts.ScHeader;

public class HeaderCloseClickListener implements View.OnClickListener
{
    public final ScHeader header;

    public HeaderCloseClickListener(ScHeader header)
    {
        this.header = header;
    }

    @Override
    public void onClick(View v)
    {
        // With no header listener nothing happens, and the CLOSE bus event is only posted when
        // onItemClick follows.
        if ( header.headerItemListener == null )
        {
            return;
        }
        AppBus.bus.post(CardMenuAction.CLOSE);
        header.headerItemListener.onItemClick();
    }
}
