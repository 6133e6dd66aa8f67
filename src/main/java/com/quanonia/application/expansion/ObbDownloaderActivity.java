package com.quanonia.application.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gamevilusa.afterpulse.android.google.global.normal.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * 
 * Clase encargada de la comunicación entre la interfaz y el proceso de descarga de los paquetes.
 */
public class ObbDownloaderActivity extends Activity implements IDownloaderClient
{
	/** Datos de los archivos de expansión */
	static final ExpansionFileInfo[] expansionFiles = { new ExpansionFileInfo() };
	
	//Componentes de la interfaz y referencias hacia servicios de descarga
	private ProgressBar progressBar;
	TextView statusText;
	private TextView progressFraction;
	private TextView progressPercentage;
	private TextView averageSpeed;
	private TextView timeRemaining;
	View dashboard;
	View cellularPrompt;
	Button pauseButton;
	private Button wifiSettingsButton;
	//Estado de la interfaz
	boolean paused;
    private int currentState;
    IDownloaderService remoteService;
    private IStub downloaderStub;
    boolean cancelled;

	//region Interface

	/**
	 * 
	 * Configura el valor del botón 'PAUSE/RESUME'.
	 * @param paused - estado PAUSED = true, RESUME false.
	 */
	void setPausedState(boolean paused)
	{
		this.paused = paused;
		// The button shows the action it will perform: resume while paused, pause while running.
		pauseButton.setText(paused ? R.string.text_button_resume : R.string.text_button_pause);
	}

	/**
	 *
	 * Inicia la tarea que se ejecuta cuando los paquetes están disponibles.
	 */
	private void startDownloadTask()
	{
        // Started when all files already exist, when the service needs no download, and from case
        // STATE_COMPLETED of onDownloadStateChanged.
        new DownloadTask(this).execute(new Object());
	}

	/**
	 * 
	 * Inicializa y coloca los componentes de la interfaz.
	 */
	private void initViews()
	{
		// Inicia el stub de descarga
        downloaderStub = DownloaderClientMarshaller.CreateStub(this, LicenseService.class);
    	// The stub is created before the layout so that onStart can connect it. Calling this
    	// method again replaces the stub and every view reference.
    	setContentView(R.layout.obb_downloader_layout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        statusText = (TextView)findViewById(R.id.statusText);
        progressFraction = (TextView)findViewById(R.id.progressAsFraction);
        progressPercentage = (TextView)findViewById(R.id.progressAsPercentage);
        averageSpeed = (TextView)findViewById(R.id.progressAverageSpeed);
        timeRemaining = (TextView)findViewById(R.id.progressTimeRemaining);
        dashboard = findViewById(R.id.downloaderDashboard);
        cellularPrompt = findViewById(R.id.approveCellular);
        pauseButton = (Button)findViewById(R.id.pauseButton);
        wifiSettingsButton = (Button)findViewById(R.id.wifiSettingsButton);
        // Observadores de los botones
		pauseButton.setOnClickListener(new PauseClickListener(this));
        wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));
        findViewById(R.id.resumeOverCellular).setOnClickListener(new ResumeCellularClickListener(this));
	}

	/**
	 * 
	 * Comprueba el estado de la descarga para mostrar los elementos necesarios en la capa 'UI'.
	 * @param newState - estado actual de la descarga
	 */
	@Override
	public final void onDownloadStateChanged(int newState)
	{
		boolean downloaderVisible;
		boolean cellularAlertVisible;
		boolean downloadProgressVisible;
		boolean showPaused;
		
        // The status text changes only when the state differs from the last one seen.
        if (currentState != newState)
        {
            currentState = newState;
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
        // Los valores corresponden a los estados del descargador
        switch (newState)
        {
        // STATE_COMPLETED hands off to DownloadTask and returns before any visibility or pause state is
        // applied.
        case STATE_COMPLETED:
        	startDownloadTask();
        	return ;
        case STATE_IDLE:
            downloaderVisible = true;
            downloadProgressVisible = true;
            cellularAlertVisible = false;
            showPaused = false;
            break;
        case STATE_DOWNLOADING:
            downloaderVisible = true;
            downloadProgressVisible = false;
            cellularAlertVisible = false;
            showPaused = false;
            break;
        case STATE_FAILED_UNLICENSED:
        	downloaderVisible = false;
            downloadProgressVisible = false;
            cellularAlertVisible = false;
            showPaused = true;
        	break;
        case STATE_PAUSED_SDCARD_UNAVAILABLE:
        case STATE_PAUSED_ROAMING:
            downloadProgressVisible = false;
            cellularAlertVisible = false;
            downloaderVisible = true;
            showPaused = true;
            break;
        case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
        case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        	cellularAlertVisible = true;
            downloaderVisible = false;
            downloadProgressVisible = false;
            showPaused = true;
            break;
        case STATE_FAILED_CANCELED:
            cellularAlertVisible = false;
            downloadProgressVisible = false;
            downloaderVisible = false;
            showPaused = true;
        	break;
        case STATE_FAILED_FETCHING_URL:
        case STATE_FAILED:
            cellularAlertVisible = false;
            downloadProgressVisible = false;
            downloaderVisible = false;
            showPaused = true;
            break;
        case STATE_PAUSED_BY_REQUEST:
        	downloaderVisible = true;
            downloadProgressVisible = false;
            cellularAlertVisible = false;
            showPaused = true;
        	break;
        case STATE_FETCHING_URL:
        case STATE_CONNECTING:
          	downloaderVisible = true;
            downloadProgressVisible = true;
            cellularAlertVisible = false;
            showPaused = false;
        	break;
        // Any state not listed shows the dashboard with an indeterminate bar and the button in its
        // resume form.
        default:
          	downloaderVisible = true;
          	downloadProgressVisible = true;
          	cellularAlertVisible = false;
          	showPaused = true;
        }
        // Visibility is only set when it would change.
        if (dashboard.getVisibility() != (downloaderVisible ? View.VISIBLE : View.GONE))
            dashboard.setVisibility(downloaderVisible ? View.VISIBLE : View.GONE);
        if (cellularPrompt.getVisibility() != (cellularAlertVisible ? View.VISIBLE : View.GONE))
            cellularPrompt.setVisibility(cellularAlertVisible ? View.VISIBLE : View.GONE);
        // downloadProgressVisible drives indeterminate mode: when true, the bar animates without a
        // numeric position.
        progressBar.setIndeterminate(downloadProgressVisible);
        setPausedState(showPaused);
	}

	/**
	 * 
	 * Inicia los servicios necesarios para realizar la descarga de los archivos desde Google Play.
	 * @param messanger - mensajero para la comunicación inter procesos
	 */
	@Override
	public final void onServiceConnected(Messenger messanger)
	{
		// The proxy sends commands to the service, and passing the stub's messenger registers this
		// activity for state and progress callbacks. remoteService stays null until this runs.
		remoteService = DownloaderServiceMarshaller.CreateProxy(messanger);
        remoteService.onClientUpdated(downloaderStub.getMessenger());
	}

	/**
	 * 
	 * Actualiza el progreso de descarga en la barra de progreso.
	 * @param progress - objeto que contiene el progreso de descarga
	 */
	@Override
	public final void onDownloadProgress(DownloadProgressInfo progress)
	{
		averageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
		timeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
        // Byte counts are shifted right by 8 (divided by 256) so they fit ProgressBar's int range:
        // 1,048,576 bytes become a maximum of 4096.
        progressBar.setMax((int)(progress.mOverallTotal >> 8));
        progressBar.setProgress((int)(progress.mOverallProgress >> 8));
        // Multiplying before dividing keeps the integer percentage exact to the unit: 512 of 2048
        // gives 25%.
        progressPercentage.setText(Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal) + "%");
        progressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}

	/**
	 * 
	 * Comportamiento cuando se presiona el botón 'ATRÁS' en Android: se ignora.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * 
	 * Creación de la instancia de la actividad, verifica los archivos previamente descargados y evalua si son correctos.
	 */
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
        // Views and the stub are set up before the file check, so they exist whichever branch
        // follows.
        initViews();
        // Confirma que los archivos requeridos se hayan descargado exitosamente.
        boolean expansionFilesDelivered = true;
        // Stops at the first missing file; every file must exist to skip the downloader.
        for (ExpansionFileInfo info : expansionFiles)
        {
        	boolean filesDelivered = Helpers.doesFileExist(this,
        			Helpers.getExpansionAPKFileName(this, info.isMain, info.fileVersion),
        			info.fileSize, false);
        	if (!filesDelivered) // No se encontraron los paquetes
        	{
        		expansionFilesDelivered = false;
        		break;
        	}
        }
        // When every file exists, no download service is started and DownloadTask starts directly.
        if (!expansionFilesDelivered)
        {
			Log.d("OBBDownloaderActivity", "Sin OBB entregado");
            try
            {
            	//No se tienen los OBBs todavía, crear el 'PendingIntent' para el descargador
                Intent launchIntent = getIntent();
                // The notification reopens this activity; CLEAR_TOP brings an existing instance
                // forward instead of stacking another.
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
                intentToLaunchThisActivityFromNotification.setFlags(
                		Intent.FLAG_ACTIVITY_NEW_TASK |
                		Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Action and categories are copied from the launch intent; getCategories may
                // return null, hence the check.
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null)
                    for (String category : launchIntent.getCategories())
                    	intentToLaunchThisActivityFromNotification.addCategory(category);
                //Inicia el servicio de descarga si se requiere.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                		PendingIntent.getActivity(this, 0,
                				intentToLaunchThisActivityFromNotification,
                				PendingIntent.FLAG_UPDATE_CURRENT),
                				LicenseService.class);
                // Si éxito, el servicio está corriendo y la GUI está viewable. De otra forma no se requiere
                // paquete expansión
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
    				Log.d("OBBDownloaderActivity", "The DownloaderService has started downloading the files");
                    // Runs initViews a second time, creating a new stub and re-inflating the
                    // layout after the download has started.
                    initViews();
                }
                else
                {
                	// No requiere descarga 
    				Log.e("OBBDownloaderActivity", "onCreate:NO_DOWNLOAD_REQUIRED");
    				startDownloadTask();
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
    			Log.e("OBBDownloaderActivity", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
        else
        {
        	//Los OBBs existen, no requieren descarga
        	startDownloadTask();
        }
	}

	/**
	 * 
	 * Comportamiento de Activity cuando sea destuida.
	 */
	@Override
	protected void onDestroy()
	{
		// Set before super.onDestroy; CancelClickListener sets the same flag.
		this.cancelled = true;
        super.onDestroy();
	}

	/**
	 * 
	 * Configura la clase de que será el 'observador' y comienza a recibir noticias.
	 */
	@Override
	protected void onStart()
	{
        // The stub is null only if initViews has not run. Connecting in onStart and disconnecting
        // in onStop limits callbacks to while the activity is visible.
        if (downloaderStub != null)
        	downloaderStub.connect(this);
        super.onStart();
	}
	
	/**
	 * 
	 * Cuando la actividad se detiene deja de recibir noticias del servicio de descarga.
	 */
	@Override
	protected void onStop()
	{
		if (downloaderStub != null)
			downloaderStub.disconnect(this);
		super.onStop();
	}
	//endregion
}
