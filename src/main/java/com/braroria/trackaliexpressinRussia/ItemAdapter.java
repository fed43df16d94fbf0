/*
 * Shows Item rows in the eachitem layout, each with a reference, a description and a delete
 * button. Confirming a delete removes the row from the database through AppState.itemDao, then
 * removes it from the list and redraws. The adapter and its superclass share the same list object,
 * so removing an entry here changes what is shown.
 */
package com.braroria.trackaliexpressinRussia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<Item> {


    private ArrayList<Item> items=new ArrayList<>();
    int colors[] = new int[] {0xFFFFFFFF, 0xFFCCCCCC};
    private Context context;

    public ItemAdapter(Context context,ArrayList<Item> items) {
        super(context, 0,items);
        // The same list is given to super, so items.remove below changes the adapter's data
        // directly.
        this.items=items;
        this.context=context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Item item=getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.eachitem, parent, false);
        }
        // Lookup view for data population
        TextView tvRef = convertView.findViewById(R.id.txtItemRef);
        TextView tvDesc = convertView.findViewById(R.id.txtItemDesc);
        // Populate the data into the template view using the data object
        tvRef.setText(item.ref);
        tvDesc.setText(item.desc);
        ImageButton delBtn=convertView.findViewById(R.id.imageButtonDel);
        // A recycled view gets a new listener on every bind, so the button always targets the item
        // and position bound last.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
                dlgAlert.setTitle("Confirmation");
                dlgAlert.setMessage("Are You sure You want to delete this item?");
                dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // AppState.itemDao must already be opened. The delete is by ref, which is
                        // the table's primary key.
                        AppState.itemDao.delete(item.ref);
                        // Removes by the position captured at bind time.
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                });
                // The buttons dismiss the dialog on their own, so Cancel needs no code.
                dlgAlert.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                dlgAlert.show();
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
