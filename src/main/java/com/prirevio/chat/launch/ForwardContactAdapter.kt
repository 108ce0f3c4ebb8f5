/*
 * Binds FriendModel rows into contact items for a forward picker, each with avatar, name, an
 * optional selection mark and a section header. The owner fills list and selectList and calls
 * notify. Taps only go out through the OnItemClickListener, so selection is changed outside the
 * adapter. Headers come from comparing each row with the one before it, so list should be sorted
 * with is_me == -1 rows kept together.
 */
package com.prirevio.chat.launch

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.prirevio.chat.R
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.sql.FriendModel

class ForwardContactAdapter(private var mContext: FragmentActivity, private var multiSelect: Boolean, private var onClick: AdapterView.OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val list = mutableListOf<FriendModel>()
    /**
     * The check icon tests membership by friend_id, not object equality, so a fresh copy of a
     * chosen friend still shows as chosen.
     */
    val selectList = mutableSetOf<FriendModel>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_contact_forward, parent, false)
        ) {}
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        val view = holder.itemView
        GlideLoader.loadRound(view, model.avatar, view.findViewById(R.id.ivAvatar))

        // Every visibility is set on each bind because recycled holders would otherwise keep the
        // previous row's state.
        if (multiSelect){
            view.findViewById<ImageView>(R.id.ivChoose).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivChoose).setImageResource(if(selectList.count { it.friend_id==model.friend_id }>0){
                R.drawable.ic_icon_choose
            }else{
                R.drawable.ic_icon_unchoose
            })
        }else{
            view.findViewById<ImageView>(R.id.ivChoose).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tvNick).text = model.newName
        view.findViewById<TextView>(R.id.tvMobile).visibility = View.GONE
        view.setOnClickListener{
            // Parent and view are passed as null; the listener gets the row position plus user_id
            // as the id.
            onClick.onItemClick(null,null,position, model.user_id.toLong())
        }
        view.findViewById<TextView>(R.id.tvChar).visibility = View.VISIBLE
        view.findViewById<View>(R.id.v1).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.v2).visibility = View.GONE
        // Rows with is_me == -1 share one fixed header, shown only on the first of a run. For
        // example, if positions 0 and 1 are both -1, position 1 hides tvChar and v1 and shows v2.
        if (model.is_me==-1){
            view.findViewById<TextView>(R.id.tvChar).text = "☆（我的收藏）"
            if (position>0 && list[position-1].is_me==-1){
                view.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                view.findViewById<View>(R.id.v1).visibility = View.GONE
                view.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
            }
        }else{
            view.findViewById<TextView>(R.id.tvChar).text = model.firstChar
            // The header is hidden when the previous row is a normal row with the same firstChar;
            // firstChar values "A","A","B" show headers at positions 0 and 2 only.
            if (position>0 && list[position-1].is_me!=-1 && list[position-1].firstChar==model.firstChar){
                view.findViewById<TextView>(R.id.tvChar).visibility = View.GONE
                view.findViewById<View>(R.id.v1).visibility = View.GONE
                view.findViewById<ImageView>(R.id.v2).visibility = View.VISIBLE
            }
        }
    }
}
