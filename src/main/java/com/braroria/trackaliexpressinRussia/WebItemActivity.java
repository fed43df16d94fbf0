/*
 * Shows the tracking history for one parcel number, passed in the "name" intent extra, as a list
 * in a RecyclerView. onCreate builds the AesDecryptor that every endpoint URL and field name comes
 * from, then starts JsonTrackTask. That task fetches a page, reads JSON embedded in one element,
 * and turns each event into a TrackItem with a split date and a Russian label taken from
 * statusKeys/statusLabels. When it finds nothing, it starts HtmlSearchTask, which posts the number
 * as a form field and scrapes table rows instead. Both tasks collect into their own list and hand
 * it to the shared items list on the main thread; refresh clears items and restarts the same
 * chain.
 */
package com.braroria.trackaliexpressinRussia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebItemActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Gets its layout manager and adapter in onCreate, after the first JsonTrackTask has already
     * been started.
     */
    private RecyclerView recyclerView;
    /**
     * Wraps the same items list the tasks append to, so it must be notified after each addAll.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Banner ad that the pause, resume and destroy callbacks forward the lifecycle to.
     */
    private AdView adView;

    /**
     * Shared result list that backs the adapter; the tasks append to it only in onPostExecute, on
     * the main thread, and every refresh clears it first.
     */
    ArrayList<TrackItem> items = new ArrayList<TrackItem>();
    /**
     * Read from the "pos" extra, with -1 when the extra is absent.
     */
    int position = -1;
    String name = "";
    /**
     * Trimmed, upper-cased parcel number; it is sent to both tasks and used as the analytics event
     * label.
     */
    String query = "";
    /**
     * Supplies every URL, element id and form field name the two tasks use, so it must be built
     * before any task runs.
     */
    AesDecryptor lookup;
    /**
     * The activity itself, kept so the tasks can construct their ProgressDialogs when they are
     * created.
     */
    Context context;
    /**
     * Scratch array that clearBuffer zeroes or replaces; in onCreate its contents become the
     * string passed to AesDecryptor.
     */
    byte[] buffer;
    byte[] rawBytes = new byte[]{};

    /**
     * Splits a "year-month-day time" string into {year, month name, day, time}; for example
     * "2015-03-07 12:30" gives {"2015", "mart", "07", "12:30"}.
     */
    private String[] parseDate(String dateString) {
	// Defaults returned when parsing fails; fields filled before a failure keep the parsed values.
	String[] result = new String[] { "2000", "1", "1", "00:00" };
	// Any failure, including a null input, is swallowed, so callers always get a four-element
	// array; "2015-03-07" with no time part fails only at dates[1] and gives
	// {"2015","mart","07","00:00"}.
	try {
	    // Only the first two space-separated tokens are used; extra tokens after the time are
	    // ignored.
	    String[] dates = dateString.split(" ");
	    String[] date = dates[0].trim().split("-");
	    result[0] = date[0];
	    // monthName catches its own errors, so a bad month such as "13" yields "###" here and
	    // doesn't stop the day and time from being read.
	    result[1] = monthName(date[1]);
	    result[2] = date[2];
	    result[3] = dates[1].trim();
	} catch (Exception e) {
	}
	return result;
    }

    /**
     * Zeroes buffer over the length of rawBytes; any exception from that loop is caught, and in
     * that case both arrays are replaced by the same new byte array.
     */
    private void clearBuffer() {
	try {
	    for (int i = 0; i < rawBytes.length; i++) {
		buffer[i] = 0;
	    }
	} catch (Exception e) {
	    try {
		// The replacement is the UTF-8 encoding of the exception class's toString from index 4
		// onward; buffer and rawBytes then refer to one shared array.
		buffer = e.getClass().toString().substring(4).getBytes("UTF8");
		rawBytes = buffer;
	    } catch (UnsupportedEncodingException e1) {
	    }
	}
    }

    /**
     * Maps a numeric month from "1" to "12" to a short month name; non-numeric input and numbers
     * outside 1..12 both yield "###".
     */
    private String monthName(String num) {
	String result = "###";
	try {
	    switch (Integer.parseInt(num)) {
	    case 1:
		result = "ianv";
		break;
	    case 2:
		result = "fevr";
		break;
	    case 3:
		result = "mart";
		break;
	    case 4:
		result = "apr";
		break;
	    case 5:
		result = "mai";
		break;
	    case 6:
		result = "iiun'";
		break;
	    case 7:
		result = "iiul'";
		break;
	    case 8:
		result = "avg";
		break;
	    case 9:
		result = "sent";
		break;
	    case 10:
		result = "okt";
		break;
	    case 11:
		result = "noiabr'";
		break;
	    case 12:
		result = "dek";
		break;

	    }
	} catch (Exception e) {
	}
	return result;
    }

    /**
     * English status phrases that are searched for, case-insensitively, inside each event text; a
     * match at index k selects statusLabels[k], so the two arrays must stay in the same order, and
     * inserting a key means inserting its label at the same position.
     */
    String[] statusKeys = new String[] {

	// English status keys
	    "Warehouse processing complete", // 0
	    "wait for self pickup", // 1
	    "Waiting for pick up", // 2
	    "Transit to Air Transit Centre", // 3
	    "To Airport", // 4
	    "The item is on its way to the destination country.", // 5
	    "The item is not yet in Posti.", // 6
	    "The item is in transport.", // 7
	    "Successful package picked up by Warehouse", // 8
	    "Successful package pick-up", // 9
	    "Successful departure from warehouse", // 10
	    "Successful departure from Warehouse", // 11
	    "Successful delivery", // 12
	    "Storage,Fixed storage time", // 13
	    "Situation Update", // 14
	    "Shipment Update", // 15
	    "Shipment scanned at facility Erlianhaote", // 16
	    "Shipment operation completed at facility suifenhe", // 17
	    "Shipment operation completed at facility Shenzhen", // 18
	    "Shipment operation completed at facility Haerbin", // 19
	    "Shipment operation completed", // 20
	    "Shipment is handed over to airport", // 21
	    "Shipment information received", // 22
	    "Shipment delivered", // 23
	    "Shipment confirmation", // 24
	    "Shipment checked in at facility Shenzhen", // 25
	    "Shipment arrived at facility suifenhe", // 26
	    "Shipment arrived at facility Shenzhen", // 27
	    "Shipment arrived at facility", // 28
	    "Shanghai - Shipped by air", // 29
	    "Security check success", // 30
	    "Scanned at main SC", // 31
	    "Russia post in transit", // 32
	    "Returned to lodger", // 33
	    "Returned from overseas (Country code: NL)", // 34
	    "Released from Customs", // 35
	    "Redispatching", // 36
	    "Record created.", // 37
	    "Reception", // 38
	    "Received in Shenzhen", // 39
	    "Received in Shanghai", // 40
	    "Received by line-haul successful", // 41
	    "Received by line-haul", // 42
	    "Received at warehouse", // 43
	    "Received at Processing Facility", // 44
	    "Received at Operations Facility", // 45
	    "Received", // 46
	    "Processing,Sorting", // 47
	    "Processing,Left the sorting center", // 48
	    "Processing,Left the place of transit", // 49
	    "Processing,Left the place of reception", // 50
	    "Processing,Left the place of international exchange", // 51
	    "Processing,Handed to a mail carrier", // 52
	    "Processing,Handed to a courier", // 53
	    "Processing,Awaiting courier delivery", // 54
	    "Processing,Arrived to Russian Federation", // 55
	    "Processing,Arrived at the territory of the Russian Federation", // 56
	    "Processing,Arrived at the sorting center", // 57
	    "Processing,Arrived at the place of transit", // 58
	    "Processing,Arrived at the place of international exchange", // 59
	    "Processing,Arrived at the place of international exchange", // 60
	    "Processing,Arrived at the place of delivery", // 61
	    "Processing, Sorting", // 62
	    "Processing, Left the sorting center", // 63
	    "Processing, Left the place of transit", // 64
	    "Processing, Left the place of reception", // 65
	    "Processing, Left the place of international exchange", // 66
	    "Processing, Handed to a mail carrier", // 67
	    "Processing, Handed to a courier", // 68
	    "Processing, Awaiting courier delivery", // 69
	    "Processing, Arrived to Russian Federation", // 70
	    "Processing, Arrived at the territory of the Russian Federation", // 71
	    "Processing, Arrived at the sorting center", // 72
	    "Processing, Arrived at the place of transit", // 73
	    "Processing, Arrived at the place of international exchange", // 74
	    "Processing, Arrived at the place of international exchange", // 75
	    "Processing, Arrived at the place of delivery", // 76
	    "Processing Left the sorting center", // 77
	    "Processing Left the place of international exchange", // 78
	    "Processing,Arrived at the territory of the Russian Federation", // 79
	    "Processing,Arrived at the sorting center", // 80
	    "Processing,Arrived at the place of international exchange", // 81
	    "Processing,Arrived at the place of delivery", // 82
	    "Processing, Arrived at the territory of the Russian Federation", // 83
	    "Processing, Arrived at the sorting center", // 84
	    "Processing, Arrived at the place of international exchange", // 85
	    "Processing, Arrived at the place of delivery", // 86
	    "Processing Arrived at the territory of the Russian Federation", // 87
	    "Processing Arrived at the sorting center", // 88
	    "Processing Arrived at the place of international exchange", // 89
	    "Processing Arrived at the place of delivery", // 90
	    "Processing", // 91
	    "Process completed", // 92
	    "Posting", // 93
	    "Parcel arrived at the regional hub", // 94
	    "Package received by warehouse", // 95
	    "Outbound in sorting center", // 96
	    "Outbound clearance start", // 97
	    "Outbound clearance completed successfully and loaded to airline", // 98
	    "Order has been Cancelled", // 99
	    "Notification of shipment confirmation", // 100
	    "Left the sorting center", // 101
	    "Left the place of international exchange", // 102
	    "Item received", // 103
	    "Item ready for pick up at the destination country place of collection.", // 104
	    "Item processed Russian Federation", // 105
	    "Item picked up by courier", // 106
	    "Item not picked up by courier", // 107
	    "Item in transit", // 108
	    "Item in process in office of exchange.", // 109
	    "Item has been registered", // 110
	    "Item dispatched.", // 111
	    "Item delivered to the recipient.", // 112
	    "Item delivered", // 113
	    "Item being handed over to the local courier, tracking ended,", // 114
	    "Item being handed over to the airline.", // 115
	    "Item arrived in the destination country.", // 116
	    "Item arrived at sorting center in the destination country.", // 117
	    "Item arrived at OE in the destination country.", // 118
	    "Item accepted by courier", // 119
	    "Information received", // 120
	    "Inbound in sorting center", // 121
	    "In transit", // 122
	    "In the delivery process", // 123
	    "Import of international mail", // 124
	    "Identifier assignment", // 125
	    "Hong Kong - Shipped by air", // 126
	    "Held by Customs at Destination", // 127
	    "Held by Custom", // 128
	    "Handed to customs", // 129
	    "Handed over to customs", // 130
	    "Hand over to airline", // 131
	    "Flight landed to transit destination", // 132
	    "Flight dispatched; transit destination: ", // 133
	    "Flight departed", // 134
	    "Export of international mail", // 135
	    "Dispatch from the point of origin international office", // 136
	    "Dispatched", // 137
	    "Despatched to overseas", // 138
	    "Despatched", // 139
	    "Despatch from Sorting Center", // 140
	    "Departed Operations facility \u2013 In Transit", // 141
	    "Departed from transferring country ", // 142
	    "Depart from transit country", // 143
	    "Depart from facility", // 144
	    "Departed ", // 145
	    "Delivery,To the addressee by a mail carrier", // 146
	    "Delivery,To the addressee by a courier", // 147
	    "Delivery, Delivery to the addressee", // 148
	    "Delivery,Delivery to the addressee", // 149
	    "Delivery to the destination international office", // 150
	    "Delivery has been dispatched from change of destination office", // 151
	    "Delivery Delivery to the addressee", // 152
	    "Delivery attempted, unsuccessful", // 153
	    "Delivery", // 154
	    "Delivered", // 155
	    "DC Inbound", // 156
	    "Customs clearance Released by custom house", // 157
	    "Customs clearance accepted", // 158
	    "Customs clearance", // 159
	    "Customs cleared", // 160
	    "Customs check-in", // 161
	    "Customer's order information generated", // 162
	    "Booked on flight", // 163
	    "being returned from oversea", // 164
	    "Attempted/Failed Delivery", // 165
	    "Arrived to Russian Federation", // 166
	    "Arrived at transferring country ", // 167
	    "Arrived at the destination postal office", // 168
	    "Arrive at transit country", // 169
	    "Arrive at destination county", // 170
	    "Arrive at destination country", // 171
	    "Arrival at destination country", // 172
	    "Arrive at customs", // 173
	    "Arrival at transit country", // 174
	    "Arrival at Sorting Center", // 175
	    "Arrival at Processing Center", // 176
	    "Arrival at inward office of exchange", // 177
	    "arrival at local post office", // 178
	    "Arrival at Destination Post", // 179
	    "Arrival at Destination", // 180
	    "Arrival at Delivery Office", // 181
	    "Accepted by carrier", // 182
	    "Accepted", // 183
	    "Acceptance,Composite", // 184
	    "Acceptance", // 185
	    "【Warehouse】 Inbound", // 186
	    "【SHENZHEN CITY】 Shipment transiting to next station", // 187
	    "【SHENZHEN CITY】 Shipment arrive at SHENZHEN CITY distribution center", // 188
	    "【SHENZHEN CITY】 S.F. Express has picked up the shipment", // 189
	    "【SHENZHEN CITY】 Outbound", // 190
	    "【SHENZHEN CITY】 Inbound", // 191
	    "【Russia】 Arrived at the destination country", // 192
	    "【Europe Distribution Center】 Shipment transiting to destination country", // 193
	    "【Europe Distribution Center】 Shipment arrive at Europe Distribution Center distribution center", // 194
	    "【CHANGCHUN CITY】 Success in giving to the airline", // 195
	    "【CHANGCHUN CITY】 Shipment transiting to next station", // 196
	    "【CHANGCHUN CITY】 Shipment arrive at CHANGCHUN CITY distribution center", // 197

    };

    /**
     * Display labels indexed in step with statusKeys; an empty string here means a matching event
     * is shown with an empty label.
     */
    String[] statusLabels = new String[] {
	    // Russian labels, matched to statusKeys by index
	    "Обработка Склад полная",
	    "ждать, пока сам пикап",
	    "Ожидание подцепить",
	    "Транзит Транзитный центр Air",
	    "До аэропорта",
	    "Товар находится на пути в страну назначения.",
	    "Товар еще не в Пости.",
	    "Элемент находится в транспорте.",
	    "Успешный пакет подобран Склад",
	    "Успешный пакет пикап",
	    "Успешный отход от склада",
	    "Успешный отход от склада",
	    "Успешная доставка",
	    "Хранение, время хранения Фиксированный",
	    "Ситуация Update",
	    "Пересылка Обновление",
	    "Пересылка сканируются на объекте Erlianhaote",
	    "операция Отгрузка завершена на объекте Суйфэньхэ",
	    "операция Отгрузка завершена на объекте Шэньчжэнь",
	    "операция Отгрузка завершена на объекте Харбин",
	    "Операция Пересылка завершена",
	    "Отгрузка передается в аэропорт",
	    "Информация об отправке товара, полученные",
	    "Пересылка доставлено",
	    "Подтверждение об отправке товара",
	    "Отгрузка проверяется на заводе Шэньчжэнь",
	    "Пересылка прибыли на объекте Суйфэньхэ",
	    "Пересылка прибыл в Шэньчжэнь объекта",
	    "Пересылка прибыли на предприятии",
	    "Шанхай - перевозится по воздуху",
	    "Проверка безопасности успех",
	    "Отсканированные в главном SC",
	    "почта России транзитом",
	    "Вернулись жильца",
	    "Вернулся из-за границы (Код страны: NL)",
	    "Освободившись от таможни",
	    "выполнение повторной",
	    "Запись Создана.",
	    "прием",
	    "Поступило в Шэньчжэне",
	    "Поступило в Шанхае",
	    "Полученных очередью траление успешной",
	    "Полученных очередью траление",
	    "Получен на складе",
	    "Получен на технологическом комплексе",
	    "Поступило в эксплуатации объекта",
	    "Получено",
	    "Обработка, сортировка",
	    "Обработка, Левый сортировочный центр",
	    "Обработка, покинул место транзита",
	    "Обработка, покинул место приема",
	    "Обработка, покинули место международного обмена",
	    "Обработка, Передам на почтальона",
	    "Обработка, Передам курьеру",
	    "Обработка, ожидающие доставки курьером",
	    "Обработка, Прибывший на территории Российской Федерации",
	    "Обработка, Прибывший на территории Российской Федерации",
	    "Обработка, Прибыл в сортировочный центр",
	    "Обработка, приехав на место транзита",
	    "Обработка, приехав на место международного обмена",
	    "Обработка, приехав на место международного обмена",
	    "Обработка, приехав на место доставки",
	    "Обработка, сортировка",
	    "Обработка, Левый сортировочный центр",
	    "Обработка, покинул место транзита",
	    "Обработка, покинул место приема",
	    "Обработка, покинули место международного обмена",
	    "Обработка, Передам на почтальона",
	    "Обработка, Передам курьеру",
	    "Обработка, ожидающие доставки курьером",
	    "Обработка, Прибывший на территории Российской Федерации",
	    "Обработка, Прибывший на территории Российской Федерации",
	    "Обработка, Прибыл в сортировочный центр",
	    "Обработка, приехав на место транзита",
	    "Обработка, приехав на место международного обмена",
	    "Обработка, приехав на место международного обмена",
	    "Обработка, приехав на место доставки",
	    "Обработка Левый сортировочный центр",
	    "Обработка Слева место международного обмена",
	    "Обработка Прибывший на территории Российской Федерации",
	    "Обработка Приехали в сортировочный центр",
	    "Обработка Прибывшие на место международного обмена",
	    "Обработка Прибывший на место доставки",
	    "Обработка Прибывший на территории Российской Федерации",
	    "Обработка Приехали в сортировочный центр",
	    "Обработка Прибывшие на место международного обмена",
	    "Обработка Прибывший на место доставки",
	    "Обработка Прибывший на территории Российской Федерации",
	    "Обработка Приехали в сортировочный центр",
	    "Обработка Прибывшие на место международного обмена",
	    "Обработка Прибывший на место доставки",
	    "обработка",
	    "Процесс завершен",
	    "",
	    "Посылка прибыла в региональный центр",
	    "Пакет получен склад",
	    "Исходящий в сортировочный центр",
	    "Исходящий начало оформление",
	    "Исходящий зазор успешно завершен и загружен в авиакомпании",
	    "Заказ был отменен",
	    "Уведомление о подтверждении отгрузки",
	    "Левый сортировочный центр",
	    "Слева место международного обмена",
	    "Предмет получен",
	    "Пункт готов к забрать в страну назначения на месте сбора.",
	    "Пункт обрабатывается Россия Федерация",
	    "Пункт взял курьером",
	    "Пункт не взял курьером",
	    "Пункт транзита",
	    "Пункт в процессе в офисе обмена.",
	    "Пункт был зарегистрирован",
	    "Пункт отправки.",
	    "Пункт доставляется получателю.",
	    "Пункт поставляется",
	    "Пункт быть переданы местным курьером, отслеживая закончился,",
	    "Пункт быть переданы авиакомпании.",
	    "Пункт прибыл в страну назначения.",
	    "Пункт прибыл в сортировочный центр в стране назначения.",
	    "Пункт прибыл в OE в стране назначения.",
	    "Пункт принимается курьером",
	    "Информация получена",
	    "Прибывающие в сортировочный центр",
	    "В процессе перевозки",
	    "В процессе доставки",
	    "Импорт международных почтовых отправлений",
	    "",
	    "Гонконг - перевозится по воздуху",
	    "Проводится таможенными по месту назначения",
	    "",
	    "Передан таможни",
	    "Передан таможни",
	    "Передача в авиакомпании",
	    "Полет приземлился транзитного назначения",
	    "Полет отправлен; транзита назначения:",
	    "Рейс вылетел",
	    "Экспорт международных почтовых отправлений",
	    "Отправка товара из пункта отправления международного офиса",
	    "Отправляется",
	    "ПОСЛАНО за границу",
	    "Отправляется",
	    "Сопроводительный из сортировочного центра",
	    "Отступники Операции объекты - In Transit",
	    "Выехали из передающую страну",
	    "Отправление из транзитной страны",
	    "Отправление из объекта",
	    "Вылетел",
	    "Доставка, адресату почтовым перевозчиком",
	    "Доставка, адресату курьером",
	    "Доставка, Доставка до адресата",
	    "Доставка, Доставка до адресата",
	    "Доставка к месту назначения международного офиса",
	    "Доставка была отправлена \u200b\u200bот изменения полномочий назначения",
	    "Доставка Доставка адресату",
	    "Доставка предпринята попытка, неудачная",
	    "Доставка",
	    "доставлен",
	    "DC Въездной",
	    "Таможенное оформление Выпущенный таможни",
	    "Таможенное оформление принимаются",
	    "Таможенная очистка",
	    "Растаможен",
	    "Таможенный контроль в",
	    "информация для заказа клиента генерируется",
	    "Бронирования на рейс",
	    "возвращается из зарубежных",
	    "Покушение / Сбой доставки",
	    "Прибывший в Российскую Федерацию",
	    "Прибывшие на передающую страну",
	    "Прибывшие на место назначения почтового офиса",
	    "Прибытие в страну транзита",
	    "Прибытие в графстве назначения",
	    "По прибытии в страну назначения",
	    "Прибытие в страну назначения",
	    "Прибытие на таможне",
	    "Прибытие в страну транзита",
	    "Прибытие в сортировочный центр",
	    "Прибытие в процессинговый центр",
	    "Прибытие в внутрь учреждения обмена",
	    "прибытие в местное почтовое отделение",
	    "Прибытие в пункт назначения Post",
	    "Прибытие в пункт назначения",
	    "прибытие в пункт доставки",
	    "Принято перевозчиком",
	    "Принято",
	    "Прием, композитный",
	    "принятие", "вход",
	    "отгрузки переход к следующей станции",
	    " груз прибывает в центр дистрибуции города Шэньчжэнь",
	    "S.F. Express взял груз",
	    " исходящий",
	    "входящие",
	    "прибыл в страну назначения",
	    "перевозки транзитом в страну назначения",
	    "груз прибывает в центр распределения Европе распределительный центр",
	    " успеха в предоставлении авиакомпании",
	    " отгрузки переход к следующей станции",
	    " груз прибывает в центр дистрибуции города ЧАНЧУНЬ"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The layout must be set before the findViewById calls for the ad view and the recycler view
	// below.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_web_item);
	// Stored before any task is constructed, because each task builds its ProgressDialog from this
	// field.
	context = this;

	// Get tracker.
	((AnalyticsAli) getApplication())
		.getTracker(AnalyticsAli.TrackerType.APP_TRACKER);

	// Starts loading the banner ad at once; its lifecycle is handled in onPause, onResume and
	// onDestroy.
	adView = this.findViewById(R.id.adView_web);
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);

	// Must run before the decryptor is built, since rawBytes is read on the next line.
	clearBuffer();
	String encK = new String(rawBytes);
	// Built before the first task starts, because both fetch methods call lookup on the background
	// thread.
	lookup = new AesDecryptor(encK);

	// Intent extras
	name = getIntent().getStringExtra("name");
	// The "name" extra is required: name.trim() below throws when it is absent.
	position = getIntent().getIntExtra("pos", -1);
	setTitle(name);
	// Trimming and upper-casing make the query the same whatever the user typed, for example "
	// rb123456789cn " becomes "RB123456789CN".
	query = name.trim().toUpperCase();

	// Starts the lookup before the adapter exists; this works because onPostExecute is posted to
	// the main thread and so cannot run until onCreate has returned.
	new JsonTrackTask().execute(query);

	// On API 14 and newer a floating button provides refresh, while onCreateOptionsMenu inflates
	// the menu only below API 14, so each device gets exactly one refresh control.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    FloatingActionButton fab_refresh = new FloatingActionButton.Builder(
		    this).setDrawable(getResources().getDrawable(R.drawable.fab_refresh))
		    .setColor(getResources().getColor(R.color.fab_colors))
		    .setGravity(Gravity.BOTTOM | Gravity.RIGHT)
		    .setMargins(0, 0, 16, 16).build();

	    fab_refresh.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {
		    // Clearing first keeps a refresh from showing events twice; the list stays empty on
		    // screen only until the task notifies the adapter.
		    items.clear();
		    new JsonTrackTask().execute(query);
		}
	    });

	}

	recyclerView = findViewById(R.id.my_recycler_view);

	// use a linear layout manager
	layoutManager = new LinearLayoutManager(this);
	recyclerView.setLayoutManager(layoutManager);

	// Data loading
	adapter = new TrackingAdapter(items);
	// The adapter holds the items list that the tasks append to in onPostExecute.
	recyclerView.setAdapter(adapter);

    }

    /**
     * The menu, whose itemmenu2 entry refreshes, is inflated only on devices below API 14, where
     * the floating refresh button isn't created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    getMenuInflater().inflate(R.menu.web_item, menu);
	}
	return true;
    }

    @Override
    protected void onDestroy() {
	if (adView != null) {
	    adView.destroy();
	}
	super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	int id = item.getItemId();
	// The home case doesn't return, so both branches still fall through to the superclass call.
	if (id == android.R.id.home) {
	    onBackPressed();
	}
	// Same refresh as the floating button: clear the shared list, then restart the JSON lookup,
	// which may fall through to the HTML search.
	if (id == R.id.itemmenu2) {
	    items.clear();
	    new JsonTrackTask().execute(query);
	}

	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
	// The ad is paused before the activity pauses and resumed after it resumes, matching the usual
	// AdView lifecycle order.
	if (adView != null) {
	    adView.pause();
	}
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (adView != null) {
	    adView.resume();
	}
    }

    @Override
    protected void onStart() {
	// Each start is paired with the stop reported in onStop, which lets analytics measure the time
	// the screen is visible.
	super.onStart();
	// Report the activity start to analytics
	com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Stop the analytics tracking
	com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * First lookup stage: on the background thread it fetches and parses the JSON, and on the main
     * thread it either publishes the events or starts HtmlSearchTask.
     */
    private class JsonTrackTask extends AsyncTask<String, String, String> {
	/**
	 * Created in the task's constructor, so the task must be built on the main thread after
	 * context is set.
	 */
	ProgressDialog progressDialog = new ProgressDialog(context);
	/**
	 * Filled only on the background thread and copied into items only in onPostExecute, so the
	 * adapter's list is never changed off the main thread.
	 */
	ArrayList<TrackItem> found = new ArrayList<TrackItem>();

	@Override
	protected String doInBackground(String... arg) {
	    return fetchJson(arg);
	}

	/**
	 * Returns "done" if at least one event was parsed and "" otherwise; every network and parse
	 * failure is swallowed into the "" result, which finish treats as "try the HTML search".
	 */
	protected String fetchJson(String... url) {
	    org.jsoup.nodes.Document doc = null;
	    String queryR = "";
	    org.jsoup.Connection.Response response = null;
	    try {
		// GET request to the decrypted base URL with the query appended, sent with a desktop
		// browser user agent and a 30-second timeout; a failure leaves response null.
		response = Jsoup
			.connect(lookup.decryptBase64("")
				+ url[0])
			.userAgent(
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36")
			.timeout(30000).execute();
	    } catch (final IOException e) {

	    } catch (Exception e) {
	    }
	    if (response != null) {
		try {
		    doc = response.parse();
		} catch (final IOException e) {

		}

		// The element id also comes from the decryptor; when the page has no such element the
		// method skips parsing and returns "".
		if (doc.getElementById(lookup.decryptBase64("")) != null) {
		    try {

			Element results = doc.getElementById(lookup
				.decryptBase64(""));
			// The element's text is itself a JSON document; if any step of this path fails, the
			// outer catch stops parsing, but events already added stay in found.
			final JSONObject json = new JSONObject(results.text());

			final JSONArray pdata = json.getJSONArray("data");
			// Only the first entry of the "data" array is read.
			final JSONObject jdata = pdata.getJSONObject(0);
			// That entry holds its events as a JSON string rather than a nested object, so the
			// string is parsed a second time.
			final JSONObject pevents = new JSONObject(
				jdata.getString(lookup.decryptBase64("")));

			final JSONArray pitems = pevents.getJSONArray(lookup
				.decryptBase64(""));

			for (int index = 0; index < pitems.length(); index++) {
			    // A JSONException is caught per event, so one malformed event is skipped without
			    // losing the others.
			    try {
				final JSONObject ev = pitems.getJSONObject(index);
				final String jdesc = ev.getString("desc");
				final String jdate = ev.getString("time");

				// parseDate never throws, so a bad "time" value gives default date fields instead
				// of dropping the event.
				String[] dt = parseDate(jdate);
				String sts = "";
				try {
				    // Keeps only the text after the last ']'; lastIndexOf returns -1 when none
				    // exists, so +1 keeps the whole string, while "[Moscow] Delivered" becomes "
				    // Delivered".
				    String cleanDesc = jdesc.substring(jdesc
					    .lastIndexOf("]") + 1);
				    // the longest key that the event holds is the most specific one
				    int matched = 0;
				    // Case-insensitive containment, longest key wins: "Processing, Arrived at the
				    // sorting center" matches both "Processing" and key 72, and key 72's label is
				    // chosen because it is longer.
				    for (int k = 0; k < statusKeys.length; k++) {
					// The strict greater-than keeps the earlier index when two keys have the same
					// length, so a later duplicate key such as 84 never replaces 72.
					if (cleanDesc.toLowerCase().contains(
						statusKeys[k].toLowerCase()) && statusKeys[k].length() > matched) {
					    sts = statusLabels[k];
					    matched = statusKeys[k].length();
					}
				    }

				} catch (Exception e) {
				}

				TrackItem item = new TrackItem(dt[0], dt[1],
					dt[2], dt[3], jdesc, sts);
				found.add(item);

				// Set on each successful event, so a single parsed event is enough to skip the
				// HTML search.
				queryR = "done";

			    } catch (JSONException e) {
			    }

			}

		    } catch (Exception e) {
		    }

		}
	    }

	    return queryR;
	}

	/**
	 * Runs on the main thread; the "" result from fetchJson leads to the fallback search, and any
	 * other value publishes found.
	 */
	protected void finish(String response) {
	    super.onPostExecute(response);
	    if (response != null) {

		// Identity comparison works here because fetchJson returns either the "" literal it
		// started with or the "done" literal, and string literals are interned.
		if (response == "") {
		    // This dialog is dismissed before the fallback starts, because HtmlSearchTask shows
		    // its own.
		    if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		    }
		    try {
		    ((AnalyticsAli) getApplication())
			    .getTracker(AnalyticsAli.TrackerType.APP_TRACKER)
			    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				    .setCategory("item")
				    .setAction("r0")
				    .setLabel(query).build());
		    } catch (Exception e) {
		    }
		    // The fallback uses the same query, and its finish appends to the same items list.
		    new HtmlSearchTask().execute(query);

		} else {
		    try {
		    // The adapter is notified only after the whole batch is added; if the analytics call
		    // below throws, the items are still shown.
		    items.addAll(found);
		    adapter.notifyDataSetChanged();

		    ((AnalyticsAli) getApplication())
			    .getTracker(AnalyticsAli.TrackerType.APP_TRACKER)
			    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				    .setCategory("item")
				    .setAction("r1")
				    .setLabel(query).build());
		    } catch (Exception e) {
		    }
		    
		    // Dismissed outside the try, so the dialog is closed even when publishing or analytics
		    // fails.
		    if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		    }
		}
	    }

	}

	@Override
	protected void onPostExecute(String response) {
	    finish(response);
	}

	@Override
	protected void onPreExecute() {
	    // Runs on the main thread before doInBackground, so the dialog is visible for the whole
	    // fetch.
	    progressDialog.setMessage(getResources().getString(
		    R.string.plzwait));
	    progressDialog.show();
	}
    }

    /**
     * Fallback stage: posts the query as a single form field to a decrypted endpoint and reads
     * event rows from an HTML table.
     */
    private class HtmlSearchTask extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog = new ProgressDialog(context);
	ArrayList<TrackItem> found = new ArrayList<TrackItem>();

	@Override
	protected String doInBackground(String... arg) {
	    return fetchResults(arg);
	}

	/**
	 * Returns "done" when at least one row was read, or the localized no-result string when the
	 * request failed or no rows were found.
	 */
	protected String fetchResults(String... input) {
	    org.jsoup.nodes.Document doc = null;
	    String response = "";

	    HashMap<String, String> data = new HashMap<String, String>();
	    // The form has one field, whose name comes from the decryptor and whose value is the
	    // query.
	    data.put(lookup.decryptBase64(""), input[0]);
	    org.jsoup.Connection.Response req = null;
	    try {
		// POST with the same user agent and 30-second timeout as the JSON stage; a failure leaves
		// req null.
		req = Jsoup
			.connect(lookup
				.decryptBase64(""))
			.data(data)
			.userAgent(
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36")
			.timeout(30000).method(Connection.Method.POST).execute();
	    } catch (final IOException e) {
	    } catch (Exception e) {
	    }
	    if (req != null) {
		try {
		    doc = req.parse();
		} catch (final IOException e) {

		}

		// The result table is found by an element whose id equals the query string itself.
		if (doc.getElementById(input[0]) != null) {
		    try {
			Elements results = doc.getElementById(input[0])
				.getElementsByTag("tr");
			// Each tr is one event; rows with fewer than two td cells, such as header rows made of
			// th cells, are skipped.
			for (Element result : results) {
			    Elements tds = result.getElementsByTag("td");
			    if (tds.size() > 1) {

				String sts = "";

				// Cell 1 holds the event text, which is matched as a whole; unlike the JSON stage,
				// nothing before a ']' is stripped.
				String eventText = tds.get(1).text().trim();

				// Cell 0 is expected in "yyyy-mm-dd hh:mm" form; other formats fall back to
				// parseDate's defaults.
				String[] dt = parseDate(tds.get(0).text()
					.trim());
				try {
				    // the longest key that the event holds is the most specific one
				    int matched = 0;
				    // Same longest-match rule as the JSON stage, so the same event text gets the
				    // same label from either source.
				    for (int k = 0; k < statusKeys.length; k++) {
					if (eventText.toLowerCase().contains(
						statusKeys[k].toLowerCase()) && statusKeys[k].length() > matched) {
					    sts = statusLabels[k];
					    matched = statusKeys[k].length();
					}
				    }

				} catch (Exception e) {
				}

				TrackItem item = new TrackItem(dt[0], dt[1],
					dt[2], dt[3], eventText, sts);
				found.add(item);

				response = "done";
			    }
			}
		    } catch (Exception e) {
		    }

		}
	    } else {
		// A failed request gives the no-result text straight away.
		response = getResources().getString(R.string.noresult);
	    }

	    // A page without the table, or with no usable rows, also ends as the no-result text, so
	    // this method never returns "".
	    if (response == "") {
		response = getResources().getString(R.string.noresult);
	    }
	    return response;

	}

	/**
	 * Runs on the main thread; equals is used here because the failure value is a resource string,
	 * not a literal.
	 */
	protected void finish(String response) {
	    super.onPostExecute(response);

	    try {
		
		// Only "done" publishes rows; the no-result string leads to an "l11" analytics event and
		// leaves the list unchanged.
		if (response.equals("done")) {
		    items.addAll(found);
		    adapter.notifyDataSetChanged();

		    ((AnalyticsAli) getApplication())
			    .getTracker(AnalyticsAli.TrackerType.APP_TRACKER)
			    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				    .setCategory("item")
				    .setAction("l00")
				    .setLabel(query).build());

		}
		else {
		    ((AnalyticsAli) getApplication())
			    .getTracker(AnalyticsAli.TrackerType.APP_TRACKER)
			    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				    .setCategory("item")
				    .setAction("l11")
				    .setLabel(query).build());

		}
		

	    } catch (Exception e) {
	    } finally {
		// The finally block closes the dialog even when publishing or analytics throws.
		if (progressDialog.isShowing()) {
		    progressDialog.dismiss();
		}
	    }
	}

	@Override
	protected void onPostExecute(String response) {
	    finish(response);
	}

	@Override
	protected void onPreExecute() {
	    progressDialog.setMessage(getResources().getString(
		    R.string.plzwait));
	    // Shown before the background POST starts and closed in finish, whatever the result.
	    progressDialog.show();
	}
    }
}
