/*
 * Lets the user pick a city and returns it to the caller as an activity result. A ViewModel's
 * LiveData fills the list, with a fixed first entry added ahead of the stored cities. An
 * autocomplete field suggests cities from the app-wide city list and saves a picked suggestion to
 * the database. Tapping a row marks it as the only chosen one. The close button then either
 * returns that city's string form or just goes back.
 */
package com.zenvera.lich.vannien.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvera.lich.vannien.BaseActivity
import com.zenvera.lich.vannien.MyAppication
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.adapter.CustomArrayAdapter
import com.zenvera.lich.vannien.adapter.ThanhPhoAdapter
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.custom.CustomAdapterListener
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.database.ThanhPhoViewModel
import com.zenvera.lich.vannien.model.ThanhPho
import kotlinx.android.synthetic.main.activity_search_location.*
import java.util.ArrayList

class SearchLocationActivity : BaseActivity() {
    /**
     * Shared backing list for the adapter and all click handlers, changed in place so the adapter
     * keeps seeing the same instance.
     */
    var listThanhPho = ArrayList<ThanhPho>()
    var thanhPhoAdapter: ThanhPhoAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_location)
        initUI()
    }

    private fun initUI() {
        val viewModel = ViewModelProviders.of(this).get(ThanhPhoViewModel::class.java);
        val thanhPhoListLiveData = viewModel.thanhPhoListLiveData
        // Each emission rebuilds the list from scratch. The synthetic entry always sits at index
        // 0, so the stored cities start at position 1.
        thanhPhoListLiveData.observe(this) { thanhPhoEntries ->
            Utils.Log("thanhPhoListLiveData : " + thanhPhoEntries)
            listThanhPho.clear()
            val thanhphoCurrent = ThanhPho()
            thanhphoCurrent.name = "Vị trí hiện tại"
            listThanhPho.add(thanhphoCurrent)
            if (thanhPhoEntries != null) {
                listThanhPho.addAll(thanhPhoEntries)
            }
            thanhPhoAdapter?.notifyDataSetChanged()

        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
        thanhPhoAdapter = ThanhPhoAdapter(this, listThanhPho, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // All flags are cleared before one is set, so at most one city is chosen. For
                // example, tapping position 2 after position 0 leaves only position 2 true.
                for (thanhPho in listThanhPho) {
                    thanhPho.choose = false;
                }
                listThanhPho[position].choose = true
                thanhPhoAdapter?.notifyDataSetChanged()
                // Relabels the close button so that pressing it now returns the chosen city
                // instead of only leaving.
                tvClose.text = "Chọn"
            }

        })
        mRecyclerView.adapter = thanhPhoAdapter

        val adapter = CustomArrayAdapter(this, R.layout.row_search_item, MyAppication.getInstance()?.lsCitys)
        edtInputSearch.threshold = 1;//will start working from first character
        edtInputSearch.setAdapter(adapter)
        edtInputSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.length == 0) {
                    imvClearText.visibility = View.INVISIBLE;
                } else {
                    imvClearText.visibility = View.VISIBLE;
                }
            }

        })
        edtInputSearch.setOnItemClickListener { parent, view, position, id ->
            val thanhPho = adapter.getItem(position);
            // Duplicate check goes through ThanhPho's equals. A city already shown gets a toast
            // and an empty field instead of a second insert.
            if (listThanhPho.contains(thanhPho)) {
                showToast("Vui lòng nhập từ khóa khác")
                edtInputSearch.setText("")
            } else {
                //lưu thành phố mới tìm vào DB
                AppExecutors.getInstance().diskIO().execute {
                    MyAppication.getInstance()?.mDb?.thanhPhoDao()?.insertThanhPho(thanhPho!!)
                }
                edtInputSearch.setText("")
                edtInputSearch.dismissDropDown()
            }
        }
        imvClearText.setOnClickListener {
            edtInputSearch.setText("")
        }
        tvClose.setOnClickListener {
            // With no chosen row, close behaves like back. Otherwise the chosen city's toString
            // goes under Define.DATA_PICK_LOCATION with RESULT_OK.
            val thanhPho = listThanhPho.firstOrNull { it.choose == true }
            if (thanhPho == null) {
                onBackPressed();
            } else {
                val intent = Intent()
                intent.putExtra(Define.DATA_PICK_LOCATION, thanhPho.toString())
                this.setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }
}
