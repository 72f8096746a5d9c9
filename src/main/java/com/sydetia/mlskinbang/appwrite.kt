/*
 * Reads and updates two kinds of Appwrite documents in the "refineDB" database: per-key download
 * counters in "DownTime", and a per-device wallet of diamonds and tickets in "diamondStore" keyed
 * by the device's ANDROID_ID. Every method builds its own Client from the same endpoint and
 * project, so calls share no state except the remote documents. Reads round-trip SDK objects
 * through Gson into a map, then back to JSON text, so org.json can pick fields by name. Display
 * methods fetch a document once and post its values to the main thread, then subscribe to that
 * document's realtime channel and repost on every change. The wallet methods fail or return false
 * while the device document is absent, and addUID is what creates it.
 */
package com.sydetia.mlskinbang

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.appwrite.Client
import io.appwrite.Query
import io.appwrite.exceptions.AppwriteException
import io.appwrite.extensions.toJson
import io.appwrite.services.Account
import io.appwrite.services.Databases
import io.appwrite.services.Realtime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields, so any instance behaves the same and can be created wherever a call is needed.
 */
class appwrite {

    /**
     * Unlike the clients built in the other methods, this one also calls setSelfSigned(true).
     */
    fun appwriteInit(context: Context){
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
            .setSelfSigned(true)
    }

    /**
     * Opens an anonymous session through the Account service; being suspend, it must run inside a
     * coroutine.
     */
    suspend fun userSignIn(context: Context) {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val account = Account(client)
        account.createAnonymousSession()
    }
    /**
     * Returns each document of the collection named by field as the JSON string of its "data"
     * object. An empty collection gives an empty list, and an AppwriteException gives null.
     */
    suspend fun getWithField(context: Context, field: String): ArrayList<String>? {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        var list = ArrayList<String>()
        try {
            val documentList = databases.listDocuments(
                databaseId = "refineDB",
                collectionId = field
            )
            // The Gson round trip turns the SDK's DocumentList into a plain map, so "documents"
            // can be read by key.
            var gson = Gson()
            val data: Map<String, Any?> = gson.fromJson(gson.toJson(documentList), object : TypeToken<Map<String, Any?>>() {}.type)

            // Appwrite's toJson extension turns the documents list back into JSON text for
            // JSONArray.
            val documentsJson = data["documents"]?.let {
                toJson(
                    it
                )
            }
            var document_json: JSONArray = JSONArray(documentsJson)
            for (i in 0 until document_json.length()) {
                // getString on an array element that is an object returns that object's JSON text,
                // which is then parsed again.
                var document_str = document_json.getString(i)
                var document = JSONObject(document_str)
                    .getJSONObject("data")
                // Only the inner "data" object is kept, so document ids and other metadata are
                // dropped.
                list.add(document.toString())

            }
            return list
        } catch (e: AppwriteException) {
            Log.e("Appwrite", "Error Version: ${e.message}")
            return null
        }
    }

    /**
     * Same flow as getWithField, but on "DownTime" ordered by count descending and capped at 25.
     * For example, counts 3, 10 and 7 come back in the order 10, 7, 3.
     */
    suspend fun getMostDownList(context: Context): ArrayList<String>? {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        var list = ArrayList<String>()
        try {
            val documentList = databases.listDocuments(
                databaseId = "refineDB",
                collectionId = "DownTime",
                queries = listOf(
                    Query.orderDesc("count"),
                    Query.limit(25)
                )
            )
            var gson = Gson()
            val data: Map<String, Any?> = gson.fromJson(gson.toJson(documentList), object : TypeToken<Map<String, Any?>>() {}.type)

            val documentsJson = data["documents"]?.let {
                toJson(
                    it
                )
            }
            var document_json: JSONArray = JSONArray(documentsJson)
            for (i in 0 until document_json.length()) {
                var document_str = document_json.getString(i)
                var document = JSONObject(document_str)
                    .getJSONObject("data")
                Log.e("Appwrite", document.toString())
                list.add(document.toString())

            }
            return list
        } catch (e: AppwriteException) {
            Log.e("Appwrite", "Error Version: ${e.message}")
            return null
        }
    }

    /**
     * Shows the count of one DownTime document in txt_times and keeps it current. getDocument is
     * not wrapped in try, so a missing document throws an AppwriteException to the caller.
     */
    suspend fun getDownloadTime(context: Context, view: View,field: String) {
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        val document = databases.getDocument(
            databaseId = "refineDB",
            collectionId = "DownTime",
            documentId = field
        )
        Log.e("Appwrite",document.data["count"].toString())

        val txt_times: TextView = view.findViewById(R.id.txt_times)
        // Views may only be touched on the main thread, and this suspend function may run
        // elsewhere, so the update is posted to the main looper.
        Handler(Looper.getMainLooper()).post(Runnable {
            txt_times.text = document.data["count"].toString().toDouble().toInt().toString()

        })

        // Subscribe to the document channel
        var channel = "databases.refineDB.collections.DownTime.documents.$field"
        Log.e("Appwrite",channel)

        // The returned subscription is not stored, and the callback captures view so it can look
        // up txt_times again on each event.
        Realtime(client).subscribe(
                channel
        ) {
            val data = JSONObject(toJson(it.payload))
            Log.e("Appwrite",data.getString("count"))
            val txt_times: TextView = view.findViewById(R.id.txt_times)
            Handler(Looper.getMainLooper()).post(Runnable {
                // getInt converts a numeric payload value such as 12.0 to 12, so no double parsing
                // is needed here.
                txt_times.text = data.getInt("count").toString()

            })
        }
    }
    /**
     * Same fetch-then-subscribe pattern as getDownloadTime, applied to the device's wallet
     * document and its dia_count field.
     */
    suspend fun getDiamondCount(context: Context, view: View) {
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        val document = databases.getDocument(
            databaseId = "refineDB",
            collectionId = "diamondStore",
            documentId = getDeviceId(context).toString()
        )
        Log.e("Appwrite Diamond",document.data["dia_count"].toString())

        val txt_dia_count: TextView = view.findViewById(R.id.txt_dia_count)
        Handler(Looper.getMainLooper()).post(Runnable {
            txt_dia_count.text = document.data["dia_count"].toString().toDouble().toInt().toString()

        })

        // Subscribe to the document channel
        var channel = "databases.refineDB.collections.diamondStore.documents.${getDeviceId(context)}"
        Log.e("Appwrite",channel)

        Realtime(client).subscribe(
            channel
        ) {
            val data = JSONObject(toJson(it.payload))
            Log.e("Appwrite",data.getString("dia_count"))
            val txt_dia_count: TextView = view.findViewById(R.id.txt_dia_count)
            Handler(Looper.getMainLooper()).post(Runnable {
                txt_dia_count.text = data.getInt("dia_count").toString()

            })
        }
    }
    /**
     * Like getDiamondCount, but it fills two diamond views from dia_count and the ticket view from
     * dia_tic_count, both on first load and on each realtime event.
     */
    suspend fun getAllCount(context: Context, view: View) {
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        val document = databases.getDocument(
            databaseId = "refineDB",
            collectionId = "diamondStore",
            documentId = getDeviceId(context).toString()
        )
        Log.e("Appwrite Diamond",document.data["dia_count"].toString())

        val txt_dia_count: TextView = view.findViewById(R.id.txt_dia_count)
        val txt_dia_count_2: TextView = view.findViewById(R.id.txt_dia_count_2)
        val txt_diamond_tic_count: TextView = view.findViewById(R.id.txt_diamond_tic_count)
        Handler(Looper.getMainLooper()).post(Runnable {
            txt_dia_count.text = document.data["dia_count"].toString().toDouble().toInt().toString()

            txt_dia_count_2.text = document.data["dia_count"].toString().toDouble().toInt().toString()

            txt_diamond_tic_count.text = document.data["dia_tic_count"].toString().toDouble().toInt().toString()


        })

        // Subscribe to the document channel
        var channel = "databases.refineDB.collections.diamondStore.documents.${getDeviceId(context)}"
        Log.e("Appwrite",channel)

        Realtime(client).subscribe(
            channel
        ) {
            val data = JSONObject(toJson(it.payload))
            Log.e("Appwrite Realtime",data.getString("dia_count"))
            val txt_dia_count: TextView = view.findViewById(R.id.txt_dia_count)
            val txt_dia_count_2: TextView = view.findViewById(R.id.txt_dia_count_2)
            val txt_diamond_tic_count: TextView = view.findViewById(R.id.txt_diamond_tic_count)
            Handler(Looper.getMainLooper()).post(Runnable {
                txt_dia_count.text = data.getInt("dia_count").toString()

                txt_dia_count_2.text = data.getInt("dia_count").toString()

                txt_diamond_tic_count.text = data.getInt("dia_tic_count").toString()


            })
        }
    }
    /**
     * Every wallet read and write uses this value as the diamondStore document id.
     */
    private fun getDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
    /**
     * Makes sure the device has a wallet document. Any AppwriteException from the read, not only a
     * missing document, leads to a create attempt.
     */
    suspend fun addUID(context: Context) {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)

        try {
            val document = databases.getDocument(
                databaseId = "refineDB",
                collectionId = "diamondStore",
                documentId = getDeviceId(context).toString()
            )
            val gson = Gson()
            val data: Map<String, Any?> = gson.fromJson(gson.toJson(document), object : TypeToken<Map<String, Any?>>() {}.type)

            val data_json = data["data"]?.let {
                toJson(
                    it
                )
            }

            val json  = JSONObject(data_json)

            // Getting here means the read succeeded, so the early return skips creation.
            Log.e("Appwrite UID", "Alreay Created")
            return
        } catch (e: AppwriteException) {
            // No document for this device yet: create it below
        }
        Log.e("Appwrite UID", "New Create")
        // The new wallet starts with four zero values and the device id as its last argument.
        var data = diaObject(0, 0, 0, 0, getDeviceId(context).toString())
        // This create is outside the try, so a failure here, such as the id already existing,
        // propagates to the caller.
        databases.createDocument(
            databaseId = "refineDB",
            collectionId = "diamondStore",
            documentId = getDeviceId(context).toString(),
            data = data
        )
    }
    /**
     * Adds one to the count for key, or creates the document with count 1 when the read or update
     * fails. Only the create path falls through to getDownloadTime at the end.
     */
    suspend fun addDownloadTime(context: Context, view: View, key: String) {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        Log.e("Appwrite","Add Download Time")
        try {
            val document = databases.getDocument(
                databaseId = "refineDB",
                collectionId = "DownTime",
                documentId = key
            )
            val gson = Gson()
            val data: Map<String, Any?> = gson.fromJson(gson.toJson(document), object : TypeToken<Map<String, Any?>>() {}.type)

            val data_json = data["data"]?.let {
                toJson(
                    it
                )
            }

            val json  = JSONObject(data_json)
            // The new value is computed from the value just read. For example, a stored count of 4
            // is written back as 5.
            var ref = mapOf(
                "count" to json.getInt("count")+1
            )
            databases.updateDocument(
                databaseId = "refineDB",
                collectionId = "DownTime",
                documentId = key,
                data = ref
            )
            Log.e("Appwrite",(json.getInt("count")+1).toString())
            // Returning here means the update path never calls getDownloadTime, so no subscription
            // is started on it.
            return
        } catch (e: AppwriteException) {

            // An exception from updateDocument also lands here, so a failed update leads to a
            // create attempt on the same key.
            Log.e("Appwrite", "Error Version: ${e.message}")
            var ref = mapOf(
                "count" to 1
            )
            // If this create throws, the exception escapes the catch block and getDownloadTime is
            // not reached.
            databases.createDocument(
                databaseId = "refineDB",
                collectionId = "DownTime",
                documentId = key,
                data = ref
            )
        }

        getDownloadTime(context, view, key)

    }
    /**
     * Spends one ticket. With dia_tic_count 1, the check sees 0, writes 0 and returns true. With
     * 0, the check sees -1, writes nothing and returns false. Any Appwrite error returns false.
     */
    suspend fun reduceTicketDraw(context: Context): Boolean {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)

        try {
            val document = databases.getDocument(
                databaseId = "refineDB",
                collectionId = "diamondStore",
                documentId = getDeviceId(context).toString()
            )
            val gson = Gson()
            val data: Map<String, Any?> = gson.fromJson(gson.toJson(document), object : TypeToken<Map<String, Any?>>() {}.type)

            val data_json = data["data"]?.let {
                toJson(
                    it
                )
            }

            val json  = JSONObject(data_json)

            if ((json.getInt("dia_tic_count") - 1) < 0){
                return false
            }else{
                var ref = mapOf(
                    "dia_tic_count" to json.getInt("dia_tic_count") - 1
                )
                databases.updateDocument(
                    databaseId = "refineDB",
                    collectionId = "diamondStore",
                    documentId = getDeviceId(context).toString(),
                    data = ref
                )
                return true
            }

        } catch (e: AppwriteException) {
            Log.e("Appwrite", "Error Version: ${e.message}")
            return false
        }

    }
    /**
     * Grants a single ticket through getReward and discards its Boolean result.
     */
    suspend fun rewardTicket(context: Context){
        getReward(context, "Ticket", 1)
    }
    /**
     * Adds amount to dia_count for "Diamond" or to dia_tic_count for "Ticket". Any other item
     * writes nothing but still returns true. For example, Diamond with amount 5 on dia_count 20
     * stores 25.
     */
    suspend fun getReward(context: Context, item: String, amount: Int): Boolean {
        // Init
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)

        try {
            val document = databases.getDocument(
                databaseId = "refineDB",
                collectionId = "diamondStore",
                documentId = getDeviceId(context).toString()
            )
            val gson = Gson()
            val data: Map<String, Any?> = gson.fromJson(gson.toJson(document), object : TypeToken<Map<String, Any?>>() {}.type)

            val data_json = data["data"]?.let {
                toJson(
                    it
                )
            }

            val json  = JSONObject(data_json)

            // A negative ticket count blocks every reward, including diamonds.
            if (json.getInt("dia_tic_count") < 0){
                return false
            }else{

                if(item == "Diamond"){
                    var ref = mapOf(
                        "dia_count" to json.getInt("dia_count") + amount
                    )
                    databases.updateDocument(
                        databaseId = "refineDB",
                        collectionId = "diamondStore",
                        documentId = getDeviceId(context).toString(),
                        data = ref
                    )
                }
                else if (item == "Ticket"){
                    var ref = mapOf(
                        "dia_tic_count" to json.getInt("dia_tic_count") + amount
                    )
                    databases.updateDocument(
                        databaseId = "refineDB",
                        collectionId = "diamondStore",
                        documentId = getDeviceId(context).toString(),
                        data = ref
                    )
                }

                return true
            }

        } catch (e: AppwriteException) {
            Log.e("Appwrite", "Error Version: ${e.message}")
            return false
        }
    }
    /**
     * Copies each document of the Firestore DownCollect collection into DownTime, rebuilding its
     * id and taking the "times" field as count. It returns at once, and the writes happen later in
     * callbacks and coroutines.
     */
    fun copyallfromfirestore(context: Context){
        val client = Client(context)
            .setEndpoint("http://203.0.113.10/v1") // Your API Endpoint
            .setProject("YOUR_APPWRITE_PROJECT_ID") // Your project ID
        val databases = Databases(client)
        val firestore = FirebaseFirestore.getInstance()
        firestore.collection("data").document("DownTime").collection("DownCollect").get().addOnSuccessListener { result ->
            if(!result.isEmpty){
                for (document in result.documents){
                    Log.e("Appwrite",document.id)

                    // The id is split on "-", and parts equal to "Refine Bang Bang" or empty are
                    // dropped. The rest are joined back, each followed by "-", so "Refine Bang
                    // Bang-A-B" becomes "A-B-".
                    val id = document.id.split("-")
                    var store = ""

                    id.forEach{
                        if(it != "Refine Bang Bang" && it != ""){
                            Log.e("AppwriteStoreChar","$it")
                            store += "$it-"

                        }
                    }

                    Log.e("AppwriteStore",store)
                    // Each document gets its own GlobalScope coroutine, and all of them wait their
                    // 5 seconds at the same time, so the writes are not spaced apart.
                    GlobalScope.launch() {
                        delay(5_000)
                        try{
                            databases.createDocument(
                                databaseId = "refineDB",
                                collectionId = "DownTime",
                                documentId = store,
                                data =mapOf(
                                    "count" to document.data?.get("times"))
                            )
                        }
                        catch (e: Exception){
                            // Catching Exception means a duplicate id or a rejected value only
                            // logs, and the other copies carry on.
                            Log.e("AppwriteError",e.toString())
                        }

                    }

                }
            }
        }
    }

}
