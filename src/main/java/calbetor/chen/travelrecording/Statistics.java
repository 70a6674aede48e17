/*
 * Shows spending totals per expense category for one currency, plus the span of dates covered by
 * the stored InvPt records, all read through LitePal. onCreate binds the views first, then
 * processControl fills the currency spinner from the currencies found in the records and attaches
 * a listener. Each spinner selection runs calculateExpense for that currency, which queries and
 * sums the records and writes six totals. The trip period is computed once during setup and is not
 * refreshed afterwards.
 */
package calbetor.chen.travelrecording;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

public class Statistics extends AppCompatActivity {

    private TextView textview_total_expense;                //統計支出至螢幕
    private TextView textview_traffic_expense;              //統計交通支出至螢幕
    private TextView textview_accommodation_expense;        //統計住宿支出至螢幕
    private TextView textview_meal_expense;                 //統計餐食支出至螢幕
    private TextView textview_entertainment_expense;        //統計娛樂支出至螢幕
    private TextView textview_other_expense;                //統計其他支出至螢幕
    private TextView textview_trip_period;                  //顯示行程日期
    private Spinner spn_currency;                           //選擇幣別
    private ArrayAdapter<String> arrAdap_currency;          //選擇幣別的適配器

    private LitePalDB currentDatabase;                      //顯示目前開啟的資料庫

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        currentDatabase = Map.currentDatabase;              //確認目前開啟的資料庫

        // Must run before processControl, because processControl and the spinner listener use the
        // view fields assigned here, which stay null until then.
        processViews();                                     //處理各個元件
        processControl();                                   //進行元件控制工作
    }

    private void processViews(){
        textview_trip_period = findViewById(R.id.textview_trip_period);
        textview_total_expense = findViewById(R.id.textview_sum_expenses);
        textview_traffic_expense = findViewById(R.id.textview_traffic_expense);
        textview_accommodation_expense = findViewById(R.id.textview_accommodation_expense);
        textview_meal_expense = findViewById(R.id.textview_meal_expense);
        textview_entertainment_expense = findViewById(R.id.textview_entertainment_expense);
        textview_other_expense = findViewById(R.id.textview_others_expense);
        spn_currency = findViewById(R.id.spn_statistic_currency);
    }

    private void processControl(){
        List<String> list_currency = getUsedCurrencyList();
        arrAdap_currency = new ArrayAdapter<String>(Statistics.this, R.layout.input_spinner_select, list_currency);
        arrAdap_currency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_currency.setAdapter(arrAdap_currency);

        // Android reports the spinner's initial selection to this listener once it is laid out, so
        // the totals are filled without a separate first call, and again on every later change.
        spn_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCurrency = String.valueOf(spn_currency.getSelectedItem());
                calculateExpense(selectedCurrency);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calculateTripPeriod();
    }

    /*依已經使用到的幣有哪些回傳幣別清單供進行選擇*/
    private List<String> getUsedCurrencyList(){
        // The set removes duplicate currencies, so records in TWD, JPY and TWD give two entries.
        // Because HashSet has no defined order, the spinner order need not follow record order.
        Set<String> currencySet = new HashSet<>();
        //尋找資料表中所有的資料
        List<InvPt> invPtList = DataSupport.findAll(InvPt.class);
        //若有資料將幣別加入
        if(invPtList.size() > 0){
            for(InvPt invPt : invPtList){
                currencySet.add(invPt.getCurrency());
            }
        } else {                                    //沒有資料預設加入台幣
            // With no records the spinner still gets one entry, so a selection is still reported
            // and every total shows 0.0.
            currencySet.add("TWD");
        }
        //回傳幣別清單
        return new ArrayList<String>(currencySet);
    }

    /*依照所選幣別計算各類花費的總金額*/
    private void calculateExpense(String selectedCurrency){
        // Only entries 1 to 5 of this array are used below, one per category, so the array needs
        // at least six entries or get throws IndexOutOfBoundsException. Entry 0 is never queried.
        List<String> CAList_selection = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.selection_expenseCA)));

        //統計完別統計各種類
        //依所選幣別搜尋所有記錄點資料
        List<InvPt> invPtListAll = DataSupport.where("currency = ?", selectedCurrency).find(InvPt.class);
        // A record counts toward a category only when its ca column equals the array string
        // exactly.
        List<InvPt> invPtListTra = DataSupport.where("currency = ? and ca = ?", selectedCurrency, CAList_selection.get(1)).find(InvPt.class);//交通支出
        List<InvPt> invPtListHot = DataSupport.where("currency = ? and ca = ?", selectedCurrency, CAList_selection.get(2)).find(InvPt.class);//住宿
        List<InvPt> invPtListMea = DataSupport.where("currency = ? and ca = ?", selectedCurrency, CAList_selection.get(3)).find(InvPt.class);//餐食
        List<InvPt> invPtListEnt = DataSupport.where("currency = ? and ca = ?", selectedCurrency, CAList_selection.get(4)).find(InvPt.class);//娛樂
        List<InvPt> invPtListOth = DataSupport.where("currency = ? and ca = ?", selectedCurrency, CAList_selection.get(5)).find(InvPt.class);//其他

        //統計支出總額
        double sumExpense = 0;
        // The total includes every record in the currency, including any whose ca matches none of
        // entries 1 to 5. For example, one record with ca equal to entry 0 and expense 50, plus a
        // meal record of 100, gives a total of 150.0 but a meal total of only 100.0.
        if(invPtListAll.size() > 0){
            for(InvPt invPt : invPtListAll){
                sumExpense += invPt.getExpense();
            }
        }

        //統計支出交通項
        double tra_expense = 0;
        if(invPtListTra.size() > 0){
            for(InvPt invPt : invPtListTra){
                tra_expense += invPt.getExpense();
            }
        }

        //統計支出住宿支出
        double hot_expense = 0;
        if(invPtListHot.size() > 0){
            for(InvPt invPt : invPtListHot){
                hot_expense += invPt.getExpense();
            }
        }

        //統計支出餐食項
        double mea_expense = 0;
        if(invPtListMea.size() > 0){
            for(InvPt invPt : invPtListMea){
                mea_expense += invPt.getExpense();
            }
        }

        //統計娛樂項
        double ent_expense = 0;
        if(invPtListEnt.size() > 0){
            for(InvPt invPt : invPtListEnt){
                ent_expense += invPt.getExpense();
            }
        }

        //統計其他項
        double oth_expense = 0;
        if(invPtListOth.size() > 0){
            for(InvPt invPt : invPtListOth){
                oth_expense += invPt.getExpense();
            }
        }

        //顯示各項支出統計至螢幕
        textview_total_expense.setText(String.valueOf(sumExpense));
        // String.valueOf on a double always prints a decimal part, so 100 is shown as 100.0.
        textview_traffic_expense.setText(String.valueOf(tra_expense));
        textview_accommodation_expense.setText(String.valueOf(hot_expense));
        textview_meal_expense.setText(String.valueOf(mea_expense));
        textview_entertainment_expense.setText(String.valueOf(ent_expense));
        textview_other_expense.setText(String.valueOf(oth_expense));
    }

    /*計算出行程起始日期至終止日期顯示在螢幕上*/
    private void calculateTripPeriod(){
        // This list is used only to check whether any records exist.
        List<InvPt> invPtList_sortTime = DataSupport.findAll(InvPt.class);
        // Left empty when there are no records, which clears the date text.
        String tripPeriod = "";

        //若有時間點資料則取第一筆與最後一筆時間資料
        if(invPtList_sortTime.size() > 0){
            // The first record is element 0 of a new findAll and the last comes from findLast.
            // Nothing here sorts by time, so the period follows the order of the stored records.
            InvPt firstInput = DataSupport.findAll(InvPt.class).get(0);
            InvPt lastInput = DataSupport.findLast(InvPt.class);

            //取得紀錄點的時間僅取日期部分(去除時間)
            //取得第一筆記錄的日期(在結尾空格前的)
            String firstDate = firstInput.getTime().substring(0, firstInput.getTime().lastIndexOf(" "));
            //取得最後一筆記錄的日期(在結尾空格前的)
            String lastDate = lastInput.getTime().substring(0, lastInput.getTime().lastIndexOf(" "));

            //若起始年月日相同，僅顯示一個日期
            if(firstDate.equals(lastDate)){
                // The date part is everything before the last space in the time string, so "A B"
                // becomes "A". A time string with no space makes substring throw
                // StringIndexOutOfBoundsException.
                tripPeriod = firstDate;
            } else {                                                                //若非同日則顯示為年月日~年月日
                // With first date X and last date Y, the text is "X~Y".
                tripPeriod = firstDate.concat("~").concat(lastDate);
            }
        }

        //顯示於螢幕上
        textview_trip_period.setText(tripPeriod);
    }
}
